/*
 * Holds the screen state for a set of chart types and a selected locality, and exposes it as
 * LiveData for the UI to observe. Chart data flows from the repository's runtime LiveData through
 * one MediatorLiveData per CalbevexType, and each matching entity is rebuilt into a
 * CalbevexRequest carrying the current setting flags. refresh() throttles repeat calls, then
 * either waits up to 2000 ms for a location fix or goes straight to checkTimedUpdateNeeded, which
 * downloads when stored data is missing or older than two hours. A fix whose nearest locality
 * differs from the current one calls updateLocality, which selects that locality, downloads images
 * and posts the loading state. Most work runs in viewModelScope on Dispatchers.Default and reports
 * back through postValue.
 */
package app.widget.viewmodel

import android.app.Application
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import eu.lansario.weather.R
import app.config.LocalityParser
import app.config.RefreshTimer
import app.config.SingleEventLiveData
import app.config.SingleIntEventLiveData
import app.model.Locality
import app.weather.model.CalbevexEntity
import app.forecast.CalbevexRepository
import app.location.LocationLiveData
import app.location.LocationResult2 as LocationResult
import app.settings.SettingsStore
import app.state.CalbevexState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import weather.chart.ForecastMetric
import weather.chart.CalbevexRequest
import weather.chart.CalbevexType
import java.text.Normalizer
import java.util.concurrent.TimeUnit

class CalbevexViewModel(
    private val application: Application,
    private val prefs: SettingsStore,
    private val repository: CalbevexRepository
) : ViewModel() {

    /**
     * One-shot trigger posted only from init; observers see it through the read-only
     * refreshTriggerLive.
     */
    private val refreshTrigger: SingleEventLiveData<Unit> = SingleEventLiveData()
    private val refreshTriggerLive: LiveData<Unit> = refreshTrigger
    private var selectedCalbevexType = ForecastMetric.TEMPERATURE

    /**
     * Time in ms of the last finished update, or 0 if there has been none; refresh() ignores calls
     * within five minutes of it, and setWarningsUpdateTime can overwrite it from outside.
     */
    private var lastUpdateTime = 0L
    /**
     * ANDed with the wind flag in loadCalbevexState, so the wind option reaches a request only
     * while dark mode is set.
     */
    private var darkMode = false
    private var autoUpdateEnabled = true
    /**
     * True for the span of an updateLocality coroutine, so refresh() skips while a download is in
     * progress.
     */
    private var updateRunning = false

    /**
     * The side effects sit inside the mapping, so they run only while something observes this
     * LiveData. Each result is passed on unchanged.
     */
    private val locationLiveData: LiveData<LocationResult> =
        LocationLiveData(application).map { locationResult ->
            if (awaitingLocation) {
                // startTimeout() assigns the timer before it sets awaitingLocation, so while
                // awaitingLocation is true the timer is non-null. Only an actual fix ends the wait
                // and stops the timeout; an emission without one leaves both running.
                if (locationResult.location != null) {
                    timeoutTimer!!.cancel()
                    awaitingLocation = false
                    checkLocationChanged(locationResult.location!!)
                }
            }
            // The flag is cleared before the retry. If the retry still finds no fix, it sets the
            // flag again, so the next emission tries once more.
            if (waitForLocation) {
                waitForLocation = false
                selectClosestLocation(true)
            }
            locationResult
        }

    private val favouriteLocation = MutableLiveData<Locality?>()
    private val currentLocation = MutableLiveData<Locality?>()

    /**
     * Posts the stored location index once, after loadInitialData has read it.
     */
    private val locationsLiveData = SingleEventLiveData<Int>()
    /**
     * Carries string resource ids for error messages such as no stations or no location.
     */
    private val messageEvents = SingleIntEventLiveData()
    /**
     * Null until the first update ends. After that it is false following a successful download and
     * true following a failed one.
     */
    private val loadingState = MutableLiveData<Boolean?>()

    /**
     * One MediatorLiveData per CalbevexType key, filled in initCalbevexTypes from init before
     * anything can look a type up.
     */
    private val meteogramsByType = HashMap<String, MediatorLiveData<CalbevexRequest?>>()

    /**
     * Filled only by setFilterString; no sources are added to this mediator.
     */
    private val searchResults = MediatorLiveData<List<Locality>?>()
    private val shareableTypes = SingleEventLiveData<List<CalbevexEntity>>()

    /**
     * Mirrors the setting flag last read in loadCalbevexState. It is false until a chart has been
     * loaded.
     */
    private var alternativeWindUnit = false

    /**
     * Set by selectClosestLocation when there is no fix yet. The next location emission consumes
     * it.
     */
    private var waitForLocation = false
    /**
     * True while refresh() is waiting for a GPS fix. It is cleared either by a fix or by the
     * timeout.
     */
    private var awaitingLocation = false
    private var timeoutTimer: RefreshTimer? = null

    /**
     * initCalbevexTypes runs first, so the per-type map is complete before loadInitialData or any
     * caller can reach getCalbevexByType.
     */
    init {
        initCalbevexTypes()
        loadInitialData()

        // 协程环境
        viewModelScope.launch(Dispatchers.Default) {
            // Posts the refresh trigger only on exactly the third app open, and only while setting
            // 6 is on and auto refresh has not been stored. Once enableAutoRefresh writes that
            // flag, this check no longer fires.
            if (prefs.getBooleanSetting6() && !prefs.getCalbevexAutoRefresh()) {
                val openCount = prefs.getAppOpenCount()
                if (openCount == 3) {
                    refreshTrigger.postValue(Unit)
                }
            }
        }
    }

    /**
     * Looks up the stored entity for a chart type key. It returns null when the repository has
     * none.
     */
    private fun findLocation(calbevexType: String): CalbevexEntity? {
        return repository.getCalbevexByType(calbevexType)
    }

    /**
     * Returns the writable holder for a type key. Any key that initCalbevexTypes did not create
     * ends in the throw.
     */
    private fun getCalbevexByType(type: String?): MutableLiveData<CalbevexRequest?> {
        for (key in meteogramsByType.keys) {
            if (type == key) {
                return meteogramsByType[key]!!
            }
        }
        throw IllegalArgumentException("Invalid calbevexType: " + type!!)
    }

    /**
     * Same object as the private lookup, handed out read-only.
     */
    fun getCalbevex(type: String): LiveData<CalbevexRequest?> {
        return getCalbevexByType(type)
    }

    fun getCalbevexSeries(type: String): LiveData<CalbevexState> {
        return repository.getLiveData(type)
    }

    /**
     * If no fix arrives within 2000 ms, onFinished ends the wait and falls back to the age check
     * on stored data. A fix cancels the timer first in the location mapping.
     */
    private fun startTimeout() {
        timeoutTimer = RefreshTimer(object : RefreshTimer.TimerListener {
            override fun onFinished() {
                Timber.d("Timeout")
                awaitingLocation = false
                checkTimedUpdateNeeded()
            }
        }, 2000)
        timeoutTimer!!.start()
        awaitingLocation = true
    }

    private fun loadInitialData() {

        viewModelScope.launch(Dispatchers.Default) {
            repository.loadSelectedIndex()
            currentLocation.postValue(repository.currentCalbevex)
            locationsLiveData.postValue(prefs.getCalbevexLocationIndex())
        }
    }

    /**
     * Every type's mediator observes the same runtime source. For example, with three types and an
     * emission of five entities, each mediator walks all five entities and launches loading only
     * for those whose type matches its own key.
     */
    private fun initCalbevexTypes() {
        for (type in CalbevexType.values()) {
            meteogramsByType[type.key] = MediatorLiveData()

            val liveData = meteogramsByType[type.key]!!
            liveData.addSource(repository.getRuntimeLiveData()) { runtimeEntities ->
                if (runtimeEntities != null) {
                    for (entity in runtimeEntities) {
                        // Filter charts to only include those of current type
                        if (entity.type == type.key) {
                            // Each matching entity gets its own coroutine. The request is built
                            // off the main thread and delivered with postValue.
                            viewModelScope.launch(Dispatchers.Default) {
                                loadCalbevexState(entity)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the setting flags on every call and posts a fresh request into the holder for
     * entity.type. It also writes alternativeWindUnit and autoUpdateEnabled as side effects.
     */
    private suspend fun loadCalbevexState(entity: CalbevexEntity) {
        val showTemp = prefs.getBooleanSetting13()
        // The pages draw the wind of their charts in km/h by this flag, so the step details follow it.
        alternativeWindUnit = showTemp
        val showPrecip = prefs.getBooleanSetting14()
        val showWind = prefs.getBooleanSetting15()
        val showClouds = prefs.getBooleanSetting6()
        // Overwrites any value a caller set through setAutoUpdateEnabled each time a chart is
        // loaded.
        setAutoUpdateEnabled(prefs.getCalbevexAutoUpdate())
        val showSunrise = prefs.getBooleanSetting8()
        val showAnimations = prefs.getBooleanSetting7()
        val showSunshine = prefs.getBooleanSetting9()

        getCalbevexByType(entity.type).postValue(
            CalbevexRequest(
                entity,
                showTemp,
                showPrecip,
                showWind && darkMode,
                showClouds,
                autoUpdateEnabled,
                showSunrise,
                showAnimations,
                showSunshine
            )
        )
    }

    fun getLocationLiveData(): LiveData<LocationResult> {
        return locationLiveData
    }

    /**
     * Finds the nearest stored locality to the fix. If its id differs from the current one, it
     * updates to it by number. If there is no current or nearest locality, or they are the same,
     * it falls back to the age check.
     */
    private fun checkLocationChanged(location: Location) {
        viewModelScope.launch(Dispatchers.Default) {
            Timber.i("checkLocationChangedAndTimedUpdate(location: $location)")

            val closest =
                LocalityParser.findNearestLocality(repository.getCalbevexDao().getAll(), location)
            val lastLocation = repository.currentCalbevex

            if (closest == null || lastLocation == null) {
                checkTimedUpdateNeeded()
            } else {
                if (lastLocation.id != closest.id) {
                    // New location was found
                    updateLocality(closest.number)
                } else {
                    checkTimedUpdateNeeded()
                }
            }
        }
    }

    /**
     * Only the first runtime row's updated time is checked. Example: with data updated at 10:00, a
     * check at 11:59 does nothing, but a check at 12:01 starts a download.
     */
    private fun checkTimedUpdateNeeded() {
        viewModelScope.launch(Dispatchers.Default) {
            Timber.i("checkTimedUpdateNeeded()")

            val runtimes = repository.getRuntimeDao().getAll()
            if (!runtimes.isEmpty()) {
                val updated = runtimes[0].updated

                // Two hours is 7,200,000 ms. The updated field is required to be non-null here.
                if (updated!!.time < System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)) {
                    Timber.i("Data outdated, starting update")
                    updateFromLastLocation()
                }
            } else {
                Timber.i("No data yet, updating")
                updateFromLastLocation()
            }
        }
    }

    fun getRepository(): CalbevexRepository {
        return repository
    }

    fun getPrefs(): SettingsStore {
        return prefs
    }

    fun getMessageEvents(): SingleIntEventLiveData {
        return messageEvents
    }

    fun isAutoUpdateEnabled(): Boolean {
        return autoUpdateEnabled
    }

    fun enableAutoRefresh() {
        viewModelScope.launch(Dispatchers.Default) {
            prefs.setCalbevexAutoRefresh(true)
        }
    }

    /**
     * Waits 100 ms, then applies the guards in order. Example: if the last update ended at time t,
     * a call at t+4 min is ignored, while a call at t+6 min proceeds. A running update blocks the
     * call regardless of time.
     */
    fun refresh(hasLocationPermission: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            delay(100)

            if (updateRunning) {
                Timber.i("Ignoring refresh, update already running")
                return@launch
            }

            if (lastUpdateTime != 0L) {
                val refreshDiff = System.currentTimeMillis() - lastUpdateTime
                if (refreshDiff < TimeUnit.MINUTES.toMillis(5)) {
                    Timber.i("Ignoring refresh, refreshDiff: $refreshDiff")
                    return@launch
                }
            }

            Timber.i("Refreshing, hasLocationPermission:$hasLocationPermission")

            if (!hasLocationPermission) {
                checkTimedUpdateNeeded()
                return@launch
            }

            val preferGps = prefs.getCalbevexPreferGps()

            // The timer is started on the main thread, where the location mapping also reads
            // awaitingLocation and timeoutTimer.
            if (preferGps) {
                withContext(Dispatchers.Main) {
                    startTimeout()
                }
            } else {
                checkTimedUpdateNeeded()
            }
        }
    }

    fun setLocationIndex(index: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            prefs.setCalbevexLocationIndex(index)
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex then
     * drops every non-ASCII char. So "Zürich" is searched as "Zurich", while letters with no ASCII
     * base are removed entirely.
     */
    fun setFilterString(searchTerm: String) {
        viewModelScope.launch(Dispatchers.Default) {
            Timber.i("setFilterString(searchTerm: $searchTerm)")

            val normalizedSearchTerm =
                Normalizer.normalize(searchTerm, Normalizer.Form.NFD)
            val search = normalizedSearchTerm.replace("[^\\p{ASCII}]".toRegex(), "")

            val filtered = repository.getCalbevexDao().search(search)
            searchResults.postValue(filtered)
        }
    }

    /**
     * Feeds the five-minute throttle in refresh().
     */
    fun setWarningsUpdateTime(ms: Long) {
        lastUpdateTime = ms
    }

    fun setDarkMode(darkMode: Boolean) {
        this.darkMode = darkMode
    }

    /**
     * Types with no stored entity are skipped, so the posted list can be shorter than the input,
     * or empty.
     */
    fun setShareCalbevexTypes(calbevexTypes: List<String>) {
        viewModelScope.launch(Dispatchers.Default) {
            Timber.i("setShareCalbevexTypes(calbevexTypes: " + calbevexTypes.size + ")")
            val entities: MutableList<CalbevexEntity> = ArrayList()

            for (type in calbevexTypes) {
                val entity = findLocation(type)
                if (entity != null) {
                    entities.add(entity)
                }
            }

            shareableTypes.postValue(entities)
        }
    }

    fun setAutoUpdateEnabled(autoUpdateEnabled: Boolean) {
        this.autoUpdateEnabled = autoUpdateEnabled
    }

    /**
     * Reloads the current locality from the repository and posts the same object to both the
     * current and favourite holders.
     */
    fun toggleLocationFavourite() {
        viewModelScope.launch(Dispatchers.Default) {
            Timber.i("toggleLocationFavourite()")
            repository.refreshCurrentCalbevex()
            currentLocation.postValue(repository.currentCalbevex)
            favouriteLocation.postValue(repository.currentCalbevex)
        }
    }

    /**
     * index is passed on as the locality number; callers pass closest.number or
     * currentCalbevex.number. lastUpdateTime is set after both success and failure, so a failed
     * download also throttles refresh() for five minutes.
     */
    fun updateLocality(index: Int) {
        val types = CalbevexType.values()

        viewModelScope.launch(Dispatchers.Default) {
            updateRunning = true

            Timber.i("Updating locality: $index")

            repository.selectCalbevex(index)
            currentLocation.postValue(repository.currentCalbevex)

            val success = repository.downloadCalbevexImages(types, index)

            if (success) {

                loadingState.postValue(false)
            } else {
                // A failure shows up as true only after a 300 ms pause.
                delay(300)
                loadingState.postValue(true)
            }

            updateRunning = false
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    /**
     * Re-downloads for the locality already selected, and logs instead when none is selected yet.
     */
    fun updateFromLastLocation() {
        val currentLocation = repository.currentCalbevex
        if (currentLocation != null) {
            updateLocality(currentLocation.number)
        } else {
            Timber.e("Cannot update, lastLocation is null")
        }
    }


    /**
     * Uses the last value cached in locationLiveData rather than requesting a new fix.
     */
    fun selectClosestLocation(waitForLocation: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            Timber.i("getClosestLocation(waitForLocation: $waitForLocation)")
            val locationResult = locationLiveData.getValue()
            val location = locationResult?.location

            if (location != null) {
                val closest =
                    LocalityParser.findNearestLocality(repository.getCalbevexDao().getAll(), location)

                if (closest != null) {
                    updateLocality(closest.number)
                } else {
                    messageEvents.postValue(R.string.error_no_stations)
                }
            } else {
                // With waitForLocation, the request is parked in the field. The next emission of
                // locationLiveData calls this method again with true.
                if (waitForLocation) {
                    this@CalbevexViewModel.waitForLocation = true
                } else {
                    messageEvents.postValue(R.string.error_unable_to_obtain_location)
                }
            }
        }
    }

    /**
     * Returns the writable holder itself, so callers can also set it.
     */
    fun getFavouriteLocation(): MutableLiveData<Locality?> {
        return favouriteLocation
    }

    fun getCurrentLocation(): MutableLiveData<Locality?> {
        return currentLocation
    }

    fun getWarningsUpdateTime(): Long {
        return lastUpdateTime
    }

    fun getLocationsLiveData(): SingleEventLiveData<Int> {
        return locationsLiveData
    }

    fun getLoadingState(): LiveData<Boolean?> {
        return loadingState
    }

    fun getSearchResults(): LiveData<List<Locality>?> {
        return searchResults
    }

    fun getRefreshTriggerLive(): LiveData<Unit> {
        return refreshTriggerLive
    }

    fun useAlternativeWindUnit(): Boolean = alternativeWindUnit

    fun getShareableTypes(): LiveData<List<CalbevexEntity>> = shareableTypes

    fun isDarkMode(): Boolean {
        return darkMode
    }

    companion object
}
