package app.forecast

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import api.WebService
import app.consent.mode.CurrentWeatherList
import app.data.Resource
import app.geo.GeoPoint
import app.settings.SettingsStore
import app.weather.model.Favorite
import app.weather.model.ForecastData
import app.widget.WidgetDataHelper
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Current weather of the stations: fetched from the web service into the runtime database
 * (tables currentWeatherStation, currentWeatherData, currentWeatherStationFavourite) and published
 * as a CurrentWeatherList built from what is stored.
 */
class CurrentWeatherRepository(
    private val service: WebService,
    private val prefs: SettingsStore,
    private val db: RuntimeDatabase
) {

    private val currentWeatherData = MutableLiveData<Resource<CurrentWeatherList>>()
    val currentWeather: LiveData<Resource<CurrentWeatherList>> = currentWeatherData

    /** The favourite stations. */
    val status: LiveData<Resource<List<Favorite>>> = db.localityDao().observeFavourites().map { Resource.success(it) }

    init {
        // What an earlier run stored is shown until the next refresh.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                stored()?.let { currentWeatherData.postValue(Resource.success(it)) }
            } catch (e: Exception) {
                Logger.error("Stored current weather unreadable: ${e.message}")
            }
        }
    }

    private suspend fun stored(): CurrentWeatherList? = WidgetDataHelper.buildCurrentWeather(
        prefs.getCurrentWeatherUpdateTime(), db.localityDao().getWeatherData(), db.localityDao().getStations())

    /**
     * Fetches the stations and their readings, stores and publishes them. On failure the stored
     * data stays and is published with the error; the result tells whether it succeeded.
     */
    suspend fun refresh(): Boolean {
        val previous = currentWeatherData.value?.data
        currentWeatherData.postValue(Resource.loading(previous))
        return try {
            val stations = service.getStations()
            val readings = service.getCurrentWeather()
            val dao = db.localityDao()
            dao.clearStations()
            dao.insertStations(stations.map { ForecastData(stationId = it.id, stationName = it.name, geoPoint = GeoPoint(it.latitude, it.longitude)) })
            WidgetDataHelper.updateCurrentWeather(readings, prefs, dao)
            currentWeatherData.postValue(Resource.success(stored()))
            true
        } catch (e: Exception) {
            Logger.error("Current weather update failed: ${e.message}")
            currentWeatherData.postValue(Resource.error(e.message ?: "Failed", previous))
            false
        }
    }

    suspend fun refreshCurrentWeather(): Boolean = refresh()

    suspend fun shouldRefresh(): Boolean = refresh()

    /** Makes the station a favourite, or no longer one. */
    suspend fun setStation(stationId: String) {
        val dao = db.localityDao()
        if (dao.isFavourite(stationId)) dao.deleteFavourite(stationId) else dao.insertFavourite(Favorite(stationId = stationId))
    }
}
