/*
 * Loads one station's forecasts and display name on a background coroutine and exposes them, along
 * with a numeric status, as LiveData. loadStation sets the status synchronously, then fetches the
 * forecasts, looks up the station name in the local database and reads the recent-stations setting
 * before posting the results.
 */
package app.widget.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.WebService
import app.calbevex.WeatherHistoryUiData
import app.settings.SettingsStore
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StationViewModel(
    private val application: Application,
    public val webService: WebService,
    public val runtimeDb: RuntimeDatabase,
    public val prefs: SettingsStore
) : ViewModel() {
    private val stationsData: MutableLiveData<WeatherHistoryUiData> = MutableLiveData()
    val stations: LiveData<WeatherHistoryUiData> = stationsData
    private val selectedStation: MutableLiveData<String?> = MutableLiveData()
    val selectedStationLive: LiveData<String?> = selectedStation
    private val statusData: MutableLiveData<Int> = MutableLiveData()
    val status: LiveData<Int> get() = statusData

    init {
        // The status stays 0 until the first load.
        statusData.value = 0
    }

    fun loadStation(stationId: String, forceRefresh: Boolean) {
        // Set with setValue rather than postValue, so loadStation must be called on the main
        // thread.
        statusData.value = 1
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // toInt throws on a non-numeric id and first throws when no locality matches;
                // either case ends with status 2.
                val stationForecasts = webService.fetchForecasts(stationId.toInt())
                val station =
                    runtimeDb.localityDao().getAll().first { it.stationId == stationId }.name
                selectedStation.postValue(station)
                val isRecent = prefs.getRecentStations()
                // Posted only after every lookup has succeeded, so a failure leaves the previous
                // data unchanged.
                stationsData.postValue(WeatherHistoryUiData(stationForecasts, isRecent))
                statusData.postValue(4)
            } catch (e: Exception) {
                statusData.postValue(2)
            }
        }
    }

    companion object
}
