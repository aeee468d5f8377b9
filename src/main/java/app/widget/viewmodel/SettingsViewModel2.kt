package app.widget.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.SingleEventLiveData
import app.settings.SettingsStore
import javax.inject.Inject
import kotlinx.coroutines.launch

class SettingsViewModel2 @Inject constructor(
    val prefs: SettingsStore,
) : ViewModel() {

    val locationPermissionRequest = SingleEventLiveData<Boolean>()
    val consentDialogClosed = SingleEventLiveData<Unit>()

    /**
     * Only ever enables data collection; the write is cancelled if the ViewModel is cleared first.
     */
    fun enableDataCollection() {
        viewModelScope.launch {
            prefs.setEnabled(true)
        }
    }
}
