/*
 * Backs a widget configuration screen: it loads the widget's stored WidgetLocation and the list of
 * stations, and watches the default shared preferences for any change while the screen is alive.
 * Construction starts both steps. The preference listener runs on Main, and the database loads run
 * on IO. A failed station refresh posts a one-shot setup-required event instead of stations. When
 * the ViewModel is cleared, the listener is unregistered. If any preference changed, the config is
 * rebuilt from preferences, saved and a widget update is enqueued.
 */
package app.widget.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.config.SingleEventLiveData
import app.forecast.CurrentWeatherRepository
import logging.Logger
import app.widget.WidgetDataHelper
import model.WidgetLocation
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import eu.lansario.weather.R
import app.weather.model.ForecastData as Locality
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.service.WidgetUpdateJobIntentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class WidgetConfigViewModel2 @AssistedInject constructor(
    val application: Application,
    private val db: WidgetDatabase,
    private val runtimeDb: RuntimeDatabase,
    private val repository: CurrentWeatherRepository,
    @Assisted private val widgetId: Int,
) : ViewModel() {

    /**
     * Dagger fills the injected dependencies, while the caller supplies widgetId at creation time.
     */
    @AssistedFactory
    interface ConfigAssistedFactory {

        fun create(widgetId: Int): WidgetConfigViewModel2
    }

    /**
     * Stays null until the Main coroutine in observePreferences runs. saveWidgetConfig and
     * onCleared dereference it with !!.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Set by any key change and never reset, so a single edit makes onCleared save.
     */
    private var prefsChanged = false

    val widgetData = MutableLiveData<WidgetLocation>()
    private val mutableStations = MutableLiveData<List<Locality>>()
    /**
     * Posted true only when the station table is empty and the repository refresh returns false.
     */
    private val setupRequiredEvent = SingleEventLiveData<Boolean>()

    val widgetDatabase: WidgetDatabase
        get() = db

    val stations: LiveData<List<Locality>>
        get() = mutableStations

    val setupRequired: LiveData<Boolean>
        get() = setupRequiredEvent

    companion object {

        /**
         * Binds a widgetId to the assisted factory so the ViewModelProvider can create the
         * ViewModel. create ignores modelClass and casts, so it only fits requests for
         * WidgetConfigViewModel2.
         */
        fun provideFactory(
            assistedFactory: ConfigAssistedFactory,
            widgetId: Int,
        ): ViewModelProvider.Factory =
            ProviderFactory(assistedFactory, widgetId)

        private class ProviderFactory(
            private val assistedFactory: ConfigAssistedFactory,
            private val widgetId: Int,
        ) : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return assistedFactory.create(widgetId) as T
            }
        }
    }

    /**
     * Kept in a field so that onCleared can unregister the same instance that was registered.
     */
    private val preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            onPreferenceChanged(prefs, key)
        }

    /**
     * The listener is registered from a Main coroutine, while widget data loads on IO, so the two
     * run independently.
     */
    init {
        observePreferences()
        loadWidgetData()
    }

    private fun observePreferences() {
        viewModelScope.launch(Dispatchers.Main) {
            preferences = PreferenceManager.getDefaultSharedPreferences(application)
            preferences!!.registerOnSharedPreferenceChangeListener(preferenceListener)
        }
    }

    /**
     * The key and the new value are ignored. Values are read only later, in saveWidgetConfig.
     */
    private fun onPreferenceChanged(preferences: SharedPreferences, key: String?) {
        prefsChanged = true
    }

    private fun notifyWidgetUpdated() {
        Logger.log("Prefs changed, updating widget")

        WidgetUpdateJobIntentService.enqueue(
            application,
            3,
            widgetId
        )
    }

    /**
     * Example: if the DAO returns an empty list and refresh succeeds, the list is read again and
     * may still be empty. If refresh fails, setup-required is posted and the original empty or
     * null list is still posted as stations.
     */
    private suspend fun loadStations() {
        var stations = runtimeDb.localityDao().getAll()

        if (stations.isNullOrEmpty()) {
            if (repository.refresh()) {
                stations = runtimeDb.localityDao().getAll()
            } else {
                setupRequiredEvent.postValue(true)
            }
        }

        mutableStations.postValue(stations)
    }

    fun refreshStations() {
        viewModelScope.launch(Dispatchers.IO) {
            loadStations()
        }
    }

    /**
     * widgetData is posted before the station coroutine is launched, so stations arrive after it.
     */
    fun loadWidgetData() {
        viewModelScope.launch(Dispatchers.IO) {
            widgetData.postValue(widgetDatabase.widgetLocationDao().getByWidgetId(widgetId))
            refreshStations()
        }
    }

    /**
     * Each value falls back to its resource default when the key is absent.
     */
    private fun saveWidgetConfig() {
        val autoUpdate =
            preferences!!.getBoolean(application.getString(R.string.current_weather_widget_save_preference_name),
                application.resources.getBoolean(R.bool.default_auto_update))
        val station = preferences!!.getString(application.getString(R.string.current_weather_widget_station_id_preference_name),
            application.getString(R.string.default_station))
        val radar =
            preferences!!.getBoolean(application.getString(R.string.current_weather_widget_show_dew_point_preference_name),
                application.resources.getBoolean(R.bool.default_show_radar_btn))
        val browser =
            preferences!!.getBoolean(application.getString(R.string.current_weather_widget_show_conds_preference_name),
                application.resources.getBoolean(R.bool.default_show_web_btn))
        val forecast =
            preferences!!.getBoolean(application.getString(R.string.current_weather_widget_enable_refresh_preference_name),
                application.resources.getBoolean(R.bool.default_show_forecast_btn))

        Logger.log("Storing config for widget id: $widgetId, stationId: $station")

        // Options are filled in the order autoUpdate, radar, browser, forecast.
        val config = WidgetLocation()
        config.widgetId = widgetId
        config.stationId = station
        config.option1 = autoUpdate
        config.option2 = radar
        config.option3 = browser
        config.option4 = forecast

        WidgetDataHelper.saveLocation(db, config)
    }

    override fun onCleared() {
        super.onCleared()
        // Relies on observePreferences having already run.
        preferences!!.unregisterOnSharedPreferenceChangeListener(preferenceListener)

        // viewModelScope is already cancelled here, so the changed config is saved in its own scope
        if (prefsChanged) {
            // saveWidgetConfig and notifyWidgetUpdated run sequentially in one coroutine, so the
            // update is enqueued only after the save call returns.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                saveWidgetConfig()
                notifyWidgetUpdated()
            }
        }
    }
}
