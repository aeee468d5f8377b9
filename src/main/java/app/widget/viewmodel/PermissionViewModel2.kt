/*
 * Watches the app's default shared preferences and works out which location permission still needs
 * to be requested. Any preference write sets changed to true; it starts out false. checkPermission
 * publishes the name of the first missing permission through message, checking fine location
 * before background.
 */
package app.widget.viewmodel

import android.Manifest
import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager
import app.config.LocationUtils2
import app.config.SingleEventLiveData
import app.settings.SettingsStore

class PermissionViewModel2(
    private val application: Application,
    private val prefs: SettingsStore
) : ViewModel() {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(application)
    private val changedMutable = MutableLiveData<Boolean>()
    val changed: LiveData<Boolean>
        get() = changedMutable
    private var messageMutable = SingleEventLiveData<String>()
    val message: LiveData<String>
        get() = messageMutable

    /**
     * Kept in a field so the same instance can be unregistered in onCleared; SharedPreferences
     * holds listeners only weakly, so this reference also keeps it alive.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        changedMutable.value = true
    }

    init {
        preferences.registerOnSharedPreferenceChangeListener(listener)
        // Set after registering, so changed reads false until the first preference write after
        // construction.
        changedMutable.value = false
    }

    override fun onCleared() {
        super.onCleared()
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * When nothing is missing, no value is posted and message keeps whatever it last held.
     */
    fun checkPermission(s: Boolean) {
        val permission = requiredPermission(s)
        if (permission != null) {
            messageMutable.value = permission
        }
    }

    /**
     * Fine location is checked first, and background only when s is true: with fine granted and
     * background missing, s=true gives ACCESS_BACKGROUND_LOCATION, while s=false gives null.
     */
    private fun requiredPermission(s: Boolean): String? {
        if (!LocationUtils2.hasFineLocationPermission(application)) {
            return Manifest.permission.ACCESS_FINE_LOCATION
        } else if (s && !LocationUtils2.hasBackgroundLocationPermission(application)) {
            return Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            return null
        }
    }

}
