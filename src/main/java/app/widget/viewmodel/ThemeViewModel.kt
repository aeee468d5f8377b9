/*
 * Holds the app's theme mode and location-consent choice for the UI, reading and writing them
 * through SettingsStore on Dispatchers.Default. The init block stores a default theme if none is
 * saved and posts the stored mode to themeModeLive. setThemeMode updates the LiveData fields on
 * the caller's thread before persisting the choice, and syncThemeMode copies the current value
 * into themeModeSnapshot.
 */
package app.widget.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.config.SingleEventLiveData
import app.settings.MapMode
import app.settings.SettingsStore
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ThemeViewModel @Inject constructor(
        private val application: Application,
        private val analytics: AnalyticsTracker,
        val prefs: SettingsStore
) : ViewModel() {
    val themeModeSnapshot = SingleEventLiveData<MapMode>()
    val themeModeLive = MutableLiveData<MapMode>()
    val themeModeFlow = SingleEventLiveData<MapMode>()
    val consentEvent = SingleEventLiveData<Boolean>()

    init {
        viewModelScope.launch(Dispatchers.Default) {
            // A missing stored mode is written as the default first, so the read below finds a
            // value; a stored name that cannot be parsed still falls back to the default.
            if (prefs.getAppThemeMode() == null) {
                prefs.setAppThemeMode(MapMode.SELECTOR.defaultMode().name)
            }
            themeModeLive.postValue(MapMode.SELECTOR.parse(prefs.getAppThemeMode()!!) ?: MapMode.SELECTOR.defaultMode())
        }
    }

    fun setLocationConsent(consented: Boolean) {
        viewModelScope.launch(Dispatchers.Default) { prefs.setLocationConsent(consented) }
    }

    fun setThemeMode(themeMode: MapMode) {
        // Uses setValue rather than postValue, so this must run on the main thread.
        themeModeLive.value = themeMode
        themeModeFlow.value = themeMode
        viewModelScope.launch(Dispatchers.Default) { prefs.setAppThemeMode(themeMode.name) }
    }

    fun onConsentChanged(consented: Boolean) {
        consentEvent.postValue(consented)
        if (consented) {
            viewModelScope.launch(Dispatchers.Default) {
                prefs.setLocationConsent(consented)
            }
        }
    }

    fun syncThemeMode() {
        themeModeSnapshot.value = themeModeLive.value
    }
}
