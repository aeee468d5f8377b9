/*
 * Refreshes weather warnings for the chosen regions, saves them in the database and posts or
 * cancels one notification. refreshWarnings drives the flow: it may wait for a fresh device
 * location, which a LiveData observer hands over through a CountDownLatch. It then picks regions
 * from settings plus the nearest locality, fetches them from the web service and turns the DTOs
 * into records. Before notifying and replacing the stored rows in a transaction, it copies the
 * notified flags over from the stored rows. Stored localities reach observers through the mediator
 * set up in init, and the loading flag and failure state are published alongside.
 */
package app.forecast

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.model.City
import app.config.toLatLng
import app.config.LocationUtils2
import app.geo.GeoPoint
import app.location.LocationLiveData
import app.location.LocationResult2
import logging.Logger
import app.data.Resource
import api.WebService
import app.notification.NotificationFactory
import app.settings.SettingsStore
import app.warning.CityRepository
import app.warning.WarningComparator
import model.ForecastMeta
import model.ItemGroup as ItemGroupRecord
import model.ItemRecord
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.dto.WarningItem
import eu.lansario.weather.dto.WarningsRegion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class WarningsManager(
        private val application: Application,
        private val prefs: SettingsStore,
        private val db: RuntimeDatabase,
        private val service: WebService
) {

    private val locationProvider = LocationLiveData(application)
    /**
     * Replaced on each refresh that waits for a location; the observer counts down whichever latch
     * is current at the time.
     */
    private var locationLatch: CountDownLatch? = null
    /**
     * Only written by the observer, so it holds the last real fix and keeps it across refreshes.
     */
    private var lastLocation: Location? = null
    private val warningsLiveData = MediatorLiveData<Resource<List<ItemGroupRecord>>>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Loading results and null locations are ignored, so only an actual fix can release the
     * waiting refresh.
     */
    private val observer = Observer<LocationResult2> {
        if (!it.isLoading && it.location != null) {
            lastLocation = it.location
            locationLatch?.countDown()
        }
    }

    /**
     * Every emission of the stored localities goes through publishWarnings, so saved data, not the
     * fetch result, is what observers receive.
     */
    init {
        warningsLiveData.addSource(
                db.settingsDao().observeLocalities()
        ) { warnings ->
            publishWarnings(warnings)
        }
    }

    /**
     * A null or empty list is posted as Resource.empty, still carrying that list; anything else is
     * posted as success. postValue lets the database callback and worker threads both use this.
     */
    private fun publishWarnings(
            warnings: List<ItemGroupRecord>?
    ) {
        if (!warnings.isNullOrEmpty()) {
            warningsLiveData.postValue(
                    Resource.success(warnings)
            )
        } else {
            warningsLiveData.postValue(
                    Resource.empty(
                            warnings
                    )
            )
        }
    }

    /**
     * Uses id 1, the same id postNotification uses, so this removes the single warnings
     * notification.
     */
    private fun cancelNotification() {
        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(1)
    }

    /**
     * Reusing id 1 replaces any warnings notification already shown instead of adding another.
     */
    private fun postNotification(newWarnings: List<ItemRecord>) {
        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val warningNotification = NotificationFactory.build(application, newWarnings)
        notificationManager.notify(1, warningNotification)
    }

    /**
     * Returns null when the option is off or no location is known. Otherwise it returns the result
     * of findNearestLocality over all cities, called with 100000f; a null result there is logged
     * as too far.
     */
    private fun findClosestRegion(warnClosestRegion: Boolean, currentLocation: GeoPoint?): City? =
            if (warnClosestRegion) {
                if (currentLocation != null) {
                    Logger.debug(
                            "Searching for closest locality, current position: $currentLocation"
                    )
                    LocationUtils2.findNearestLocality(
                            CityRepository.getCities(),
                            currentLocation,
                            100000f
                    ).also {
                        if (it != null) {
                            Logger.debug("Selected region: ${it.name}")
                        } else {
                            Logger.debug("Closest region too far")
                        }
                    }
                } else {
                    Logger.error("Closest locality not available")
                    null
                }
            } else
                null

    private fun regionNameOf(city: City): String {
        return city.name
    }

    /**
     * Stored keys that findCityById does not resolve are dropped. The nearest locality is appended
     * only when no city with the same key is already present. For example, keys {a, b} with
     * nearest b give [a, b]. With no usable keys and no nearest locality, the first entry of
     * R.array.city_keys is used; if that key is unknown, the !! throws and refreshWarnings takes
     * its failure path.
     */
    private fun selectRegions(
            warnClosestRegion: Boolean,
            selectedRegionKeys: Set<String>,
            currentLocation: GeoPoint?,
            context: Context
    ): List<City> {

        val nearestLocality = findClosestRegion(warnClosestRegion, currentLocation)

        val selectedRegions: MutableList<City> = selectedRegionKeys.mapNotNull {
            CityRepository.findCityById(it)
        }.toMutableList()

        if (nearestLocality != null && selectedRegions.none { it.key == nearestLocality.key })
            selectedRegions.add(
                    nearestLocality
            )

        if (selectedRegions.isEmpty()) {
            val cityKeys = context.resources.getStringArray(R.array.city_keys)
            val cityKey = cityKeys.first()
            return listOf(
                    CityRepository.findCityById(cityKey)!!
            )
        } else {
            return selectedRegions
        }
    }

    /**
     * With the level option on, only levels above 1 count. Each counted record not yet notified is
     * collected and flagged on the same object, and these objects are stored afterwards. For
     * levels [1, 2, 3] with 3 already notified, only 2 is posted. If nothing counts, the
     * notification is cancelled; if everything was already notified, the current one stays.
     */
    private suspend fun showNewNotifications(unnotifiedWarnings: List<ItemRecord>) {
        var items = unnotifiedWarnings
        if (prefs.getNotifyOnlyAboveLevelOne()) {
            Logger.debug("Selecting notifications above level 1")
            items = items.filter {
                it.level > 1
            }
        }

        val newWarnings = mutableListOf<ItemRecord>()

        for (warning in items) {
            if (!warning.notified) {
                newWarnings.add(warning)
                warning.notified = true
            }
        }

        if (items.isEmpty())
            cancelNotification()
        else if (newWarnings.size > 0) {
            postNotification(newWarnings)
        }
    }

    /**
     * Mutates newItems in place and returns the same list. When several old records match one new
     * record, the last match in old wins.
     */
    private fun copyNotificationFlags(old: List<ItemRecord>, newItems: List<ItemRecord>): List<ItemRecord> {
        for (o in old) {
            newItems.forEach {
                if (WarningComparator.isSameWarning(o, it))
                    it.notified = o.notified
            }

        }
        return newItems
    }

    /**
     * Groups are paired by meta key, and stored groups whose key is null never match. Groups
     * without a stored match keep their default notified values. A matched stored group is assumed
     * to have items.
     */
    private suspend fun mergeWarningsWithDb(warnings: List<ItemGroupRecord>): List<ItemGroupRecord> {
        //copy notification flags
        val inDb = db.settingsDao().fetchForecasts()
        warnings.forEach { item ->
            val searchKey = item.meta?.key
            val inDb = inDb.firstOrNull { it.meta?.key != null && it.meta?.key == searchKey }
            if (inDb != null && item.items != null) {
                item.items = copyNotificationFlags(inDb.items!!, item.items!!)
            }
        }
        return warnings
    }

    /**
     * storeWarnings passes the row id returned for the group's meta, so every item in a group gets
     * that same value.
     */
    private fun markShownAt(shownAt: Long, items: List<ItemRecord>): List<ItemRecord> {
        items.forEach {
            it.shownAt = shownAt
        }
        return items
    }

    /**
     * All stored rows are deleted before re-inserting, so groups absent from this fetch disappear.
     * The meta!! and items!! hold for entries built by toWarningEntries, which always sets both.
     */
    private fun storeWarnings(warnings: List<ItemGroupRecord>) {
        val db = db.settingsDao()
        db.deleteAllLocalities()
        db.deleteAllForecasts()
        for (forecast in warnings) {
            val rowId = db.insertForecastMeta(forecast.meta!!)
            db.insertForecasts(markShownAt(rowId, forecast.items!!))
        }
    }

    private fun storeWarningsBlock(warnings: List<ItemGroupRecord>) {
        this.storeWarnings(warnings)
    }

    private fun createLocalityKey(key: String): ForecastMeta {
        val locality = ForecastMeta()
        locality.key = key
        return locality
    }

    /**
     * A region missing from the response (null) still yields a group with an empty item list, so
     * its old warnings are replaced by none.
     */
    private fun toWarningEntries(regions: List<Pair<String, WarningsRegion?>>) =
            regions.map { (k, r) ->
                ItemGroupRecord().apply {
                    meta = createLocalityKey(k)
                    items = toNotificationItems(r?.getWarnings() ?: emptyList())
                }
            }

    /**
     * Times arrive in seconds and are converted to milliseconds: start 1000 becomes Date(1000000),
     * end 1999 becomes Date(2000000) after the extra second. A missing event, key, level or time
     * throws through !!. Items come out sorted by start time.
     */
    private fun toNotificationItems(warnings: List<WarningItem>): List<ItemRecord> =
            warnings.map { warning ->
                val event = warning.getEvent()!!
                ItemRecord().apply {
                    key = event.getKey()!!
                    level = warning.getLevel()!!
                    text = warning.getText() ?: ""
                    description = event.getDescription() ?: ""
                    startTime = Date(
                            TimeUnit.SECONDS.toMillis(
                                    warning.getStartTime()!!
                            )
                    )
                    endTime = Date(
                            TimeUnit.SECONDS.toMillis(
                                    // end time is extended by one second
                                    (warning.getEndTime()!! + 1)
                            )
                    )
                }
            }.sortedWith(EventTimeComparator())

    //don't call on main thread!
    suspend fun refreshWarnings(
            forceLocationLookup: Boolean = false
    ) {
        try {
            withContext(
                    Dispatchers.Main
            ) {
                // LiveData.value may only be set on the main thread, hence the switch; later
                // updates use postValue instead.
                loadingLiveData.value = true
            }


            val isLocationEnabled = LocationUtils2.isLocationEnabled(application)
            val hasLocationPermission = LocationUtils2.hasFineLocationPermission(application)
            val warnClosestRegion = prefs.getWarnClosestRegion()
            Logger.debug(
                    "Updating warnings: prefs.warnClosestRegion=$warnClosestRegion, isLocationEnabled=$isLocationEnabled, hasLocationPermission=$hasLocationPermission"
            )

            var currentLocation: GeoPoint? = null

            @Suppress("CascadeIf")
            if (prefs.getWarnClosestRegion() && isLocationEnabled && hasLocationPermission) {
                //update currentLocation
                val timeout = if (forceLocationLookup) 20L else 5L

                withContext(Dispatchers.Main) {
                    locationProvider.observeForever(observer)
                }
                //temporarily wait for a new location
                val latch = CountDownLatch(1)
                // await blocks this thread for up to 20 s on a forced lookup and 5 s otherwise,
                // which is why the function must stay off the main thread.
                locationLatch = latch
                try {
                    // A timeout is handled locally and leaves currentLocation null, so the cached
                    // point from prefs is used below.
                    if (!latch.await(timeout, TimeUnit.SECONDS))
                        throw TimeoutException()
                    if (lastLocation != null) {
                        currentLocation = lastLocation!!.toLatLng()
                    }
                } catch (ex: TimeoutException) {
                    Logger.error("Location timed out")
                } finally {
                    // The observer is removed on success, on timeout and on exceptions alike, so
                    // it never stays attached between refreshes.
                    withContext(Dispatchers.Main) {
                        locationProvider.removeObserver(observer)
                    }
                }

                // A fresh fix replaces the cached point; without one, the cached point (possibly
                // null) is used instead.
                if (currentLocation != null)
                    prefs.setGeoPoint(currentLocation)
                else {
                    Logger.debug("Using prefs cached location")
                    currentLocation = prefs.getGeoPoint()
                }
            } else {
                Logger.debug("Clearing prefs cached location")
                // With the feature off or location unavailable, the cache is cleared and
                // currentLocation stays null, so selectRegions adds no nearest locality.
                prefs.setGeoPoint(null)
            }

            //find the nearest locality and add it to the list
            val selectedRegions = selectRegions(
                    prefs.getWarnClosestRegion(),
                    prefs.getSelectedRegionKeys(),
                    currentLocation,
                    application)

            Logger.debug(
                    "Updating warnings for regions: ${selectedRegions.joinToString(",", transform = ::regionNameOf)}"
            )

            val regions: List<Pair<String, WarningsRegion?>>

            // Several regions share one fetchRegions call and are matched by key, and unmatched
            // ones pair with null. A single region is fetched directly.
            if (selectedRegions.size > 1) {
                val rawRegions = service.fetchRegions()
                regions = selectedRegions.map { s ->
                    s.key to rawRegions.firstOrNull { r -> r.getKey() == s.key }
                }
            } else {
                val cityKey = selectedRegions.first().key
                regions = listOf(
                        cityKey to service.fetchRegion(selectedRegions.first().key)
                )
            }

            // Reached only once fetching has succeeded, so the failure flag is reset and the
            // update time is recorded before conversion and storing.
            loadingLiveData.postValue(false)

            prefs.setUpdateFailed(false)
            prefs.setWarningsUpdateTime(System.currentTimeMillis())

            val combinedWarnings = toWarningEntries(regions)
            val mergedEntries = mergeWarningsWithDb(combinedWarnings)

            val showNotifications = prefs.getShowNotifications()

            // Notification runs before storing so the notified flags it sets are saved. When
            // notifications are off, the flags copied from the database are saved unchanged.
            if (showNotifications) {
                val warningItemRecords = mergedEntries.flatMap {
                    it.items ?: emptyList()
                }
                showNewNotifications(warningItemRecords)
            }
            // Deleting and re-inserting inside one transaction commits together, so the stored
            // data is never left partly replaced.
            db.runInTransaction {
                storeWarningsBlock(mergedEntries)
            }
        } catch (ex: Exception) {
            // Any exception here, from the network, a !! on missing data or the database, clears
            // loading, sets the failure flag and posts an error with no data.
            Logger.error("Warnings update failed: ${ex.message}")
            loadingLiveData.postValue(false)
            prefs.setUpdateFailed(true)
            warningsLiveData.postValue(
                    Resource.error(
                            "Failed",
                            null
                    )
            )
        }
    }

    /**
     * Exposed as read-only LiveData; only this class posts to it.
     */
    fun getWarningsLiveData(): LiveData<Resource<List<ItemGroupRecord>>> {
        return warningsLiveData
    }

    fun getLoadingLiveData(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    /**
     * Orders records by ascending start time; compareValues would place a null start first.
     */
    private class EventTimeComparator : Comparator<ItemRecord> {
        override fun compare(o1: ItemRecord, o2: ItemRecord): Int {
            return compareValues(o1.startTime, o2.startTime)
        }
    }

    companion object
}
