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

    val stationsData = SingleEventLiveData<Boolean>()
    val stationsResult = SingleEventLiveData<Unit>()

    /**
     * Only ever enables auto-update; the write is cancelled if the ViewModel is cleared first.
     */
    fun setAutoUpdateEnabled() {
        viewModelScope.launch {
            prefs.setEnabled(true)
        }
    }
}
