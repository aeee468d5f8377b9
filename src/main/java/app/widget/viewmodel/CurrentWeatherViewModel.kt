/*
 * Holds the current-weather list for all stations and keeps it sorted by the user's chosen mode.
 * The repository's weather stream, a sort trigger and, when fine location is granted, the device
 * location all feed one mediator. Each repository update is sorted and republished, while the
 * trigger and location re-sort the last published list in place. A distance sort requested before
 * any location is known is flagged as pending and retried once location arrives. The stored sort
 * mode and recent-stations flag are restored on a background coroutine, where refreshes also run
 * with the loading flag set around them.
 */
package app.widget.viewmodel

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.DateTimeUtils
import app.config.LocationUtils2
import app.config.toLatLng
import app.consent.mode.CurrentWeatherList
import app.consent.mode.SortingMode
import app.data.Resource
import app.forecast.CurrentWeatherRepository
import app.location.LocationLiveData
import app.weather.model.Favorite
import logging.Logger
import app.settings.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class CurrentWeatherViewModel(
    private val application: Application,
    val prefs: SettingsStore,
    val currentWeatherRepository: CurrentWeatherRepository,
) : ViewModel() {

    /** Data for all stations */
    private val _allStations = MediatorLiveData<Resource<CurrentWeatherList>>()
    /**
     * Carries whatever sortAndPublish or sortCurrentWeather last posted; the mediator only
     * forwards its sources while this LiveData has an active observer.
     */
    val mergedWeather: LiveData<Resource<CurrentWeatherList>> get() = _allStations

    val repositoryStatus: LiveData<Resource<List<Favorite>>> get() = currentWeatherRepository.status

    private val _recentStations = MutableLiveData<Boolean>()
    val recentStations: LiveData<Boolean> get() = _recentStations
    private val _isLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _isLoading

    /** Current sorting */
    val sortMode: MutableLiveData<SortingMode> = MediatorLiveData()
    /**
     * Set when DISTANCE is requested but no location exists yet; the location source clears it and
     * re-sorts once it emits.
     */
    private var pendingLocationSort: Boolean = false
    /**
     * Carries no data; posting to it only makes the mediator run sortCurrentWeather.
     */
    private val weatherData = MutableLiveData<Unit>()
    val locationProvider: LocationLiveData

    init {
        // ALPHABET stays in effect unless loadInitialState finds a stored mode.
        sortMode.setValue(SortingMode.ALPHABET)
        _allStations.addSource(currentWeatherRepository.currentWeather) { weather: Resource<CurrentWeatherList>? ->
            if (weather != null) sortAndPublish(weather)
        }
        locationProvider = LocationLiveData(this.application)
        _allStations.addSource(weatherData) { _: Unit? -> sortCurrentWeather() }
        // Checked only here, so a permission granted later does not attach a location source for
        // the rest of this ViewModel's life.
        val fLocationGranted: Boolean = ContextCompat.checkSelfPermission(this.application, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (fLocationGranted) {
            _allStations.addSource(locationProvider) { _ ->
                if (pendingLocationSort) {
                    Logger.debug("Location sort pending, sorting now")
                    pendingLocationSort = false
                    sortCurrentWeather()
                }
            }
        }
        loadInitialState()
    }

    private fun sortAndPublish(weather: Resource<CurrentWeatherList>) {
        if (weather.data != null) {
            Logger.debug("Sorting current weather by " + sortMode.getValue())

            // With no location yet, the list is published unsorted and the distance sort is
            // deferred.
            if ((sortMode.getValue() == SortingMode.DISTANCE) && (locationProvider.getValue() == null)) {
                Logger.warn("Cannot sort by distance, set pending")
                pendingLocationSort = true
            }
            else {
                weather.data!!.sortBy(sortMode.getValue()!!, if (locationProvider.getValue() != null) locationProvider.getValue()!!.location else null)
            }
        }
        // Posted even when data is null, so resources without data still reach observers.
        _allStations.postValue(weather)
    }

    private fun sortCurrentWeather() {
        // Works on the last published resource: its data is sorted in place and the same object is
        // posted again.
        val weather = _allStations.getValue()
        if (weather == null) return
        if (weather.data != null) {
            Logger.debug("Sorting current weather by " + sortMode.getValue())
            val location: Location? = if (locationProvider.getValue() != null) locationProvider.getValue()!!.location else null
            // Unlike sortAndPublish, nothing is posted here when the distance sort must wait, so
            // the current order stays visible.
            if ((sortMode.getValue() == SortingMode.DISTANCE) && (location == null)) {
                Logger.warn("Cannot sort by distance, set pending")
                pendingLocationSort = true
                return
            }

            weather.data!!.sortBy(sortMode.getValue()!!, location)
            _allStations.postValue(weather)
        }
    }

    private suspend fun isUpdatedThisHour(): Boolean {
        // The stored update time is read as epoch milliseconds and compared with the current time
        // by DateTimeUtils.isSameHour.
        val lastUpdate: Date = Date(prefs.getCurrentWeatherUpdateTime())
        return DateTimeUtils.isSameHour(lastUpdate, Date())
    }

    private suspend fun refreshWeather() {
        _isLoading.postValue(true)
        currentWeatherRepository.refresh()
        _isLoading.postValue(false)
    }

    private fun loadInitialState() {
        viewModelScope.launch(Dispatchers.IO) {
            val mode: String? = prefs.getSortMode()
            // A null stored mode leaves the ALPHABET default in place.
            if (mode != null) sortMode.postValue(SortingMode.fromName(mode))
            _recentStations.postValue(prefs.getRecentStations())
        }
    }

    fun selectStation(stationId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            currentWeatherRepository.setStation(stationId)
        }
    }


    /**
     * Refreshes only when the last update is not in the current hour, so repeated calls within
     * that hour do not refetch.
     */
    fun refreshIfStale() {
        viewModelScope.launch(Dispatchers.IO) {
            if (!isUpdatedThisHour()) {
                refreshWeather()
            }
        }
    }

    val isWithinCoverage: Boolean
        get() {
            // Returns false when no location has been received; otherwise the location is tested
            // against LocationUtils2's extended bounds.
            val location = locationProvider.getValue()?.location ?: return false
            return LocationUtils2.getExtendedSlovakiaBounds().contains(location.toLatLng())
        }

    fun hasLocation(): Boolean {
        val location = locationProvider.value?.location
        return location != null
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            refreshWeather()
        }
    }

    fun setSortMode(mode: SortingMode) {
        viewModelScope.launch(Dispatchers.IO) {
            // Posted before the trigger so that, when sortCurrentWeather runs on the main thread,
            // it reads the new mode; the setting is saved after both posts.
            sortMode.postValue(mode)
            weatherData.postValue(Unit)
            prefs.setSortMode(mode.name)
        }
    }
}
