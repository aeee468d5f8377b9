/*
 * Loads one widget's stored config into configLiveData on a background coroutine and watches the
 * default SharedPreferences for edits. A change to any key only sets a flag. The work happens in
 * onCleared: if the flag is set, it saves a config for this widget and then enqueues a widget
 * update. Instances are built through the assisted factory, so widgetId can be supplied at
 * creation.
 */
package app.widget.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import model.WidgetConfig
import logging.Logger
import app.widget.WidgetDataHelper
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.service.WidgetUpdateJobIntentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
class WidgetConfigViewModel @AssistedInject constructor(
        private val application: Application,
        val database: WidgetDatabase,
        @Assisted val widgetId: Int
) : ViewModel() {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
    private val configLiveData = MutableLiveData<WidgetConfig>()
    /**
     * Set by the listener on any key change and read once, in onCleared.
     */
    private var prefsChanged = false
    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, and the same
     * instance is needed to unregister.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _: SharedPreferences?, _: String? -> prefsChanged = true }

    init {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        loadConfig()
    }

    private fun loadConfig() {
        viewModelScope.launch(Dispatchers.Default) {
            configLiveData.postValue(database.widgetConfigDao().getConfig(widgetId))
        }
    }

    fun refresh() {
        // Intentionally empty
    }

    private fun updateWidget() {
        Logger.log("Prefs changed, updating widget")
        WidgetUpdateJobIntentService.enqueue(application, 2, widgetId)
    }

    override fun onCleared() {
        super.onCleared()
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        // If no preference was edited while this view model was alive, nothing is saved and the
        // widget is not updated.
        if (prefsChanged) {
            // Launched outside viewModelScope, which is cancelled once the view model is cleared
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                saveConfig()
                updateWidget()
            }
        }
    }

    private fun saveConfig() {
        Logger.log("Storing config for widget id: $widgetId")
        // The saved config is a new WidgetConfig with only widgetId set here; its other fields
        // keep whatever WidgetConfig defaults to.
        val config = WidgetConfig()
        config.widgetId = widgetId
        WidgetDataHelper.saveConfig(database, config)
    }

    @AssistedFactory
    interface WidgetConfigFactory {
        fun create(widgetId: Int): WidgetConfigViewModel?
    }

    companion object {
        fun provideFactory(
                assistedFactory: WidgetConfigFactory,
                widgetId: Int
        ): ViewModelProvider.Factory {
            // The returned factory ignores modelClass and always builds a WidgetConfigViewModel
            // for the bound widgetId.
            return object : ViewModelProvider.Factory {
                @Suppress("unchecked_cast")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return assistedFactory.create(widgetId) as T
                }
            }
        }
    }
}
