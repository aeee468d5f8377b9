/*
 * Loads precipitation station data for a widget screen and exposes it as LiveData, along with a
 * loading flag and an events stream. refreshIfDue compares the stored update time with now. If
 * DateTimeUtils.isSameHour reports the same hour, it rebuilds the data from the runtime database;
 * otherwise it calls loadPrecipitation to fetch from the web service. A successful fetch goes
 * through processPrecipitation, which saves it via WidgetDataHelper. Both paths drop stations
 * without a location and keep one entry per station id before posting to precipitationData. All
 * work runs in viewModelScope on the IO dispatcher, so values are posted rather than set.
 */
package app.widget.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.DateTimeUtils
import app.config.SingleEventLiveData
import app.settings.SettingsStore
import app.widget.WidgetDataHelper
import api.WebService
import model.UserLocation
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.db.UserStoreDatabase
import eu.lansario.weather.dto.PrecipitationStationData
import eu.lansario.weather.utils.PrecipitationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import app.geo.CameraState
import java.util.Date

class PrecipitationViewModel(
    val prefs: SettingsStore,
    private val runtimeDatabase: RuntimeDatabase,
    private val userStoreDatabase: UserStoreDatabase,
    val service: WebService
) : ViewModel() {

    private val _loading = MediatorLiveData<Boolean>()
    /**
     * After a failed fetch this is set to null, so observers must read null as a failed load and
     * not as an empty station list.
     */
    private val _precipitationData = MediatorLiveData<PrecipitationData?>()
    private val _events = SingleEventLiveData<String?>()

    val loading: LiveData<Boolean> get() = _loading
    val precipitationData: LiveData<PrecipitationData?> get() = _precipitationData
    val events: LiveData<String?> get() = _events

    var station: CameraState? = null
    var windowHours: Int = 24
    var isRefreshing: Boolean = false
    var locationShown: Boolean = false

    /**
     * Each read of this property calls getAll() on the bookmark DAO again; nothing is cached here.
     */
    val savedStations: LiveData<MutableList<UserLocation>>
        get() = userStoreDatabase.bookmarkDao().getAll()

    /**
     * Keeps the first entry for each station id in input order; later entries with the same id
     * are logged by name and dropped.
     */
    private fun deduplicateStations(stations: List<PrecipitationStationData>): List<PrecipitationStationData> {
        val result = mutableListOf<PrecipitationStationData>()
        // Each contains check scans the kept ids in order. For example, ids A, B, A keep the first
        // two entries and log the third.
        val seenIds = mutableListOf<String>()
        for (item in stations) {
            val id = item.id
            if (!seenIds.contains(id)) {
                seenIds.add(id)
                result.add(item)
            } else {
                Logger.debug("Station position already taken: ${item.properties.name}")
            }
        }
        return result
    }

    private fun filterLocated(stations: List<PrecipitationStationData>): List<PrecipitationStationData> {
        return stations.filter { it.location != null }
    }

    private fun processPrecipitation(data: PrecipitationData) {
        // This launches a separate coroutine, so the caller does not wait for it.
        // loadPrecipitation can therefore post loading=false before the filtered data is posted.
        viewModelScope.launch(Dispatchers.IO) {
            // The save runs before stationData is replaced, so WidgetDataHelper receives the full,
            // unfiltered list.
            WidgetDataHelper.savePrecipitation(runtimeDatabase.userLocationDao(), prefs, data)
            // Filtering runs before deduplication, so an unlocated entry can never win its id and
            // then be removed, which would lose a located duplicate.
            val filtered = deduplicateStations(filterLocated(data.stationData))
            data.stationData = filtered
            _precipitationData.postValue(data)
        }
    }

    // Uses the cached data while the last update is still current, otherwise fetches new data.
    fun refreshIfDue() {
        viewModelScope.launch(Dispatchers.IO) {
            val now = Date()
            val lastCamera = prefs.getPrecipitationUpdateTime()
            if (DateTimeUtils.isSameHour(now, Date(lastCamera))) {
                val data = WidgetDataHelper.toPrecipitationData(runtimeDatabase.userLocationDao())
                val filtered = deduplicateStations(filterLocated(data.stationData))
                data.stationData = filtered
                _precipitationData.postValue(data)
            } else {
                // This launches its own coroutine, so this branch returns without waiting for the
                // fetch.
                loadPrecipitation()
            }
        }
    }

    fun loadPrecipitation() {
        viewModelScope.launch(Dispatchers.IO) {
            _loading.postValue(true)
            try {
                val data = service.fetchPrecipitation()
                processPrecipitation(data)
            } catch (e: Exception) {
                Logger.error(e)
                // The 300 ms wait comes before null is posted. The loading flag is cleared only
                // after it.
                delay(300L)
                _precipitationData.postValue(null)
            }
            // This is reached on both success and failure, because the catch block does not
            // rethrow.
            _loading.postValue(false)
        }
    }
}
