/*
 * Holds the state behind the configuration screen of one widget, whose id comes from the assisted
 * factory. At creation it observes that widget's stored Meteogram2 row and listens for any shared
 * preference change. Each stored row is turned, on a background coroutine, into a CalbevexSettings
 * value posted to configData, with the location name looked up in the calbevex database.
 * loadCalbevex posts a picked location's name to calbevexData. When the view model is cleared it
 * detaches both listeners. Only if a preference or location changed, it then rebuilds the settings
 * from preferences, saves them and enqueues a widget update.
 */
package app.widget.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.widget.WidgetDataHelper
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import eu.lansario.weather.R
import eu.lansario.weather.db.CalbevexDatabase
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.service.WidgetUpdateJobIntentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import model.Meteogram2

class CalbevexWidgetConfigurationViewModel @AssistedInject constructor(
    val application: Application,
    val calbevexDatabase: CalbevexDatabase,
    private val widgetDatabase: WidgetDatabase,
    @Assisted("widgetId") private val widgetId: Int
) : ViewModel() {

    /**
     * Filled only from the stored widget row, so it reflects saved settings, not unsaved
     * preference edits.
     */
    val configData = MutableLiveData<app.widget.data.CalbevexSettings>()
    /**
     * Stays empty until loadCalbevex finds the picked id in the database.
     */
    val calbevexData = MutableLiveData<String>()
    private lateinit var preferences: SharedPreferences
    /**
     * Decides in onCleared whether settings are written back. It is set by any preference change
     * or by a successful loadCalbevex, and it is never reset.
     */
    private var preferencesChanged = false
    /**
     * Holds whichever came last: the stored row's location or the id passed to loadCalbevex. If it
     * is null, storeWidgetConfig falls back to the default location resource.
     */
    private var locationId: Int? = null

    /**
     * Kept as a field so that onCleared can remove the same instance that observeWidgetData added.
     */
    private val widgetDataObserver = Observer<Meteogram2> { widgetCalbevexData ->
        Logger.log("Widget data changed:$widgetCalbevexData")
        postWidgetData(widgetCalbevexData)
    }

    /**
     * Any key changing anywhere in the default preference file marks the settings as changed,
     * because the key is not checked.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPrefs, key ->
            preferencesChanged = true
        }

    @AssistedFactory
    interface Factory {
        fun create(@Assisted("widgetId") widgetId: Int): CalbevexWidgetConfigurationViewModel
    }

    companion object {
        /**
         * Passes the widget id into the assisted factory. modelClass is ignored, so the unchecked
         * cast assumes this view model is the one requested.
         */
        fun provideFactory(
            assistedFactory: Factory,
            widgetId: Int
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return assistedFactory.create(widgetId) as T
                }
            }
        }
    }

    init {
        observeWidgetData()
        registerPreferenceListener()
    }

    /**
     * The database lookup runs off the main thread and the result is posted, so configData updates
     * arrive asynchronously. A null row posts nothing. The row must carry a locationId and a
     * calbevexType, because the !! asserts throw otherwise.
     */
    private fun postWidgetData(widgetCalbevexData: Meteogram2?) {
        viewModelScope.launch(Dispatchers.Default) {
            if (widgetCalbevexData != null) {
                // Remembering the stored location lets storeWidgetConfig keep it when the user
                // edits only preferences.
                locationId = widgetCalbevexData.locationId
                val calbevex = calbevexDatabase.calbevexDao()
                    .getItem(widgetCalbevexData.locationId!!)
                // If the location is no longer in the calbevex database, an empty name is shown.
                val calbevexName = calbevex?.name ?: ""
                val calbevexType = widgetCalbevexData.calbevexType!!
                val isTemperatureEnabled = widgetCalbevexData.isTemperatureEnabled
                val isPressureEnabled = widgetCalbevexData.isPressureEnabled
                val isHumidityEnabled = widgetCalbevexData.isHumidityEnabled
                val isWindEnabled = widgetCalbevexData.isWindEnabled
                val isPrecipitationEnabled = widgetCalbevexData.isPrecipitationEnabled
                val isCloudEnabled = widgetCalbevexData.isCloudEnabled
                val isSnowEnabled = widgetCalbevexData.isSnowEnabled
                configData.postValue(app.widget.data.CalbevexSettings(
                    isTemperatureEnabled,
                    calbevexName,
                    calbevexType,
                    isPressureEnabled,
                    isHumidityEnabled,
                    isWindEnabled,
                    isPrecipitationEnabled,
                    isCloudEnabled,
                    isSnowEnabled
                ))
            }
        }
    }

    /**
     * Fetches the default preferences on the IO dispatcher. storeWidgetConfig and onCleared read
     * the field this coroutine assigns.
     */
    private fun registerPreferenceListener() {
        viewModelScope.launch(Dispatchers.IO) {
            preferences = PreferenceManager.getDefaultSharedPreferences(application)
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        }
    }

    private fun updateWidget() {
        Logger.log("Prefs changed, updating widget")
        // Enqueues work for this widget id; onCleared calls it only after storeWidgetConfig has
        // saved.
        WidgetUpdateJobIntentService.enqueue(application, 1, widgetId)
    }

    /**
     * Builds a fresh Meteogram2 from the preference file, not from configData. Each value is
     * whatever the file holds, or the resource default when the key was never written. For
     * example, with no type key stored, calbevexType becomes the calbevex_type_default string.
     */
    private fun storeWidgetConfig() {
        val calbevex = Meteogram2()
        calbevex.widgetId = widgetId
        // With no stored row and no loadCalbevex call, the default location id resource is saved.
        calbevex.locationId =
            locationId ?: application.resources.getInteger(R.integer.location_id_default)
        calbevex.calbevexType = preferences.getString(
            application.getString(R.string.pref_key_mgram_type),
            application.getString(R.string.calbevex_type_default)
        )
        calbevex.isTemperatureEnabled = preferences.getBoolean(
            application.getString(R.string.pref_key_mgram_default_location),
            application.resources.getBoolean(R.bool.temperature_enabled_default)
        )
        calbevex.isPressureEnabled = preferences.getBoolean(
            application.getString(R.string.pref_key_mgram_today_only),
            application.resources.getBoolean(R.bool.pressure_enabled_default)
        )
        calbevex.isHumidityEnabled = preferences.getBoolean(
            application.getString(R.string.pref_key_mgram_sun_values),
            application.resources.getBoolean(R.bool.humidity_enabled_default)
        )
        calbevex.isWindEnabled = preferences.getBoolean(
            application.getString(R.string.pref_key_mgram_temperature),
            application.resources.getBoolean(R.bool.wind_enabled_default)
        )
        calbevex.isPrecipitationEnabled = preferences.getBoolean(
            application.getString(R.string.pref_key_mgram_apparent_temperature),
            application.resources.getBoolean(R.bool.precipitation_enabled_default)
        )
        calbevex.isCloudEnabled = preferences.getBoolean(
            application.getString(R.string.pref_key_mgram_precip),
            application.resources.getBoolean(R.bool.cloud_enabled_default)
        )
        calbevex.isSnowEnabled = preferences.getBoolean(
            application.getString(R.string.pref_key_mgram_precip_prob),
            application.resources.getBoolean(R.bool.snow_enabled_default)
        )
        Logger.log("Storing config for widget id: $widgetId, calbevexType: ${calbevex.calbevexType}")
        WidgetDataHelper.saveSettings(widgetDatabase, calbevex)
    }

    /**
     * observeForever is not tied to a lifecycle, so the observer stays attached until onCleared
     * removes it.
     */
    private fun observeWidgetData() {
        widgetDatabase.widgetDao().getWidgetData(widgetId)
            .observeForever(widgetDataObserver)
    }

    /**
     * locationId is set at once, even when the id is not found, while the name is posted and the
     * change flag set only when a row exists. For example, loadCalbevex(7) with no row 7 posts
     * nothing. A later save still stores location 7 if a preference changed.
     */
    fun loadCalbevex(calbevexId: Int) {
        locationId = calbevexId
        viewModelScope.launch(Dispatchers.Default) {
            val calbevex = calbevexDatabase.calbevexDao()
                .getItem(calbevexId)
            if (calbevex != null) {
                calbevexData.postValue(calbevex.name)
                preferencesChanged = true
            }
        }
    }

    /**
     * Both listeners are detached before anything is saved. If nothing changed, the stored row is
     * left untouched when the screen closes.
     */
    override fun onCleared() {
        super.onCleared()
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        widgetDatabase.widgetDao().getWidgetData(widgetId)
            .removeObserver(widgetDataObserver)
        if (preferencesChanged) {
            // viewModelScope is already cancelled here, so the config is stored in its own scope
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                // The save runs before the update is enqueued, so the enqueued work follows the
                // settings just written.
                storeWidgetConfig()
                updateWidget()
            }
        }
    }


}
