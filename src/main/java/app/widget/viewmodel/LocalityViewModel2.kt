/*
 * Loads per-locality text forecasts from the runtime database into LiveData and refreshes them
 * from the web service on request or when stale. Construction starts two independent IO
 * coroutines: one posts the saved locality, the other rebuilds forecasts from the database. A
 * refresh posts a loading state, fetches localities, saves them through WidgetDataHelper, then
 * rebuilds from the database. Success values therefore come from database rows, never directly
 * from the response. All state changes use postValue because the work runs on Dispatchers.IO.
 */
package app.widget.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.lansario.weather.db.RuntimeDatabase
import forecast.ForecastEntry
import forecast.ForecastResponse
import forecast.LocalityForecast
import app.data.Resource
import app.settings.SettingsStore
import app.widget.WidgetDataHelper
import api.WebService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import java.util.concurrent.TimeUnit

/**
 * ViewModel responsible for loading localities from WebService and exposing
 * cached forecast data.
 */
class LocalityViewModel2(
    private val application: Application,
    val webService: WebService,
    val prefs: SettingsStore,
    val db: RuntimeDatabase
) : ViewModel() {
    private val _forecasts = MutableLiveData<Resource<ForecastResponse>>()

    private val _selectedLocality = MutableLiveData<String?>()

    val forecasts: LiveData<Resource<ForecastResponse>>
        get() = _forecasts
    val selectedLocality: LiveData<String?>
        get() = _selectedLocality

    init {
        loadSavedLocality()
        loadForecasts()
    }

    /**
     * Pairs each cached station with the forecast rows whose localityId, converted to Int, equals
     * the station's, keeping station order. A station with no matching rows gets an empty list. A
     * null name, region or forecast localityId throws from the non-null assertions.
     */
    private suspend fun buildForecasts(): ForecastResponse {
        val allForecasts = db.getPrecipitationStationDao().getAll()
        val stations = db.getPrecipitationStationDao().getAllCached()
        val localities = stations.map { station ->
            val name = station.name!!
            val region = station.region!!
            val forecastsForLocality = allForecasts
                .filter { it.localityId!!.toInt() == station.localityId }
                .map { forecast ->
                    ForecastEntry(
                        situation = forecast.situationText,
                        forecast = forecast.forecastText,
                        html = forecast.type == "html",
                        issuer = forecast.issuer,
                        forecastDate = forecast.forecastDate
                    )
                }
            LocalityForecast(name, region, forecastsForLocality)
        }
        return ForecastResponse(localities)
    }

    private fun loadForecasts() {
        viewModelScope.launch(Dispatchers.IO) {
            // A database exception is not caught here, so this path posts no error state.
            val cached = buildForecasts()
            _forecasts.postValue(Resource.success(cached))
        }
    }

    private fun loadSavedLocality() {
        viewModelScope.launch(Dispatchers.IO) {
            _selectedLocality.postValue(prefs.getForecastLocality())
        }
    }

    private suspend fun isCacheStale(): Boolean {
        val now = System.currentTimeMillis()
        val lastUpdate = prefs.getTextForecastUpdateTime()
        // toHours truncates, so 6 h 59 min gives 6 and is not stale; only 7 or more whole hours
        // returns true.
        val hours = TimeUnit.MILLISECONDS.toHours(now - lastUpdate)
        return hours > 6
    }

    private suspend fun fetchLocalities() {
        // This starts a separate coroutine, so callers return before the fetch and save finish.
        viewModelScope.launch(Dispatchers.IO) {
            _forecasts.postValue(Resource.loading(null))
            // If the exception has no message, toString() turns the null into the text "null".
            try {
                // Fetch all localities from the web service
                val localities = webService.getLocalities()
                val dao = db.getPrecipitationStationDao()
                WidgetDataHelper.saveTextForecasts(dao, prefs, localities, System.currentTimeMillis())
                Logger.log("Localities: " + localities.size)
                // Reading back from the database shows observers what was saved.
                loadForecasts()
            } catch (e: Exception) {
                // Post error if the fetch or the save fails
                _forecasts.postValue(Resource.error(e.message.toString(), null))
            }
        }
    }

    fun selectLocality(localityName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Choosing the locality that is already current skips the save and the rebuild.
            if (_selectedLocality.value != localityName) {
                prefs.setForecastLocality(localityName)
                _selectedLocality.postValue(localityName)
                loadForecasts()
            }
        }
    }

    /** Explicitly refresh localities from the web service. */
    fun refreshLocalities() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchLocalities()
        }
    }

    /** Refreshes localities when the last update is more than six hours old. */
    fun refreshIfStale() {
        viewModelScope.launch(Dispatchers.IO) {
            // refreshLocalities launches its own coroutine, so this one ends without waiting for
            // the fetch.
            if (isCacheStale()) {
                refreshLocalities()
            }
        }
    }
}
