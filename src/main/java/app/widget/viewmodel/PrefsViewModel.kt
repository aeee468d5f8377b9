/*
 * Holds three preference-backed flags and exposes the repository's current weather as results.
 * Init loads the flags on the main dispatcher and then sets loaded to true. results re-reads
 * repository.currentWeather's value whenever that source changes or a toggle posts to events, so
 * observers get the current data again after a toggle. Each toggle method flips a flag, writes it
 * to settings and then posts the event.
 */
package app.widget.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.geo.CameraState
import app.config.SingleEventLiveData
import app.consent.mode.CurrentWeatherList
import app.data.Resource
import app.forecast.CurrentWeatherRepository
import app.settings.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrefsViewModel(
    val prefs: SettingsStore,
    private val repository: CurrentWeatherRepository
) : ViewModel() {

    private val loadedMutable = MutableLiveData<Boolean>(false)
    val loaded: LiveData<Boolean>
        get() = loadedMutable

    var selected: CameraState? = null
    var initialized = false
    private val events = SingleEventLiveData<Boolean>()

    var enabled = false
        private set
    var active = false
        private set
    var granted = false
        private set
    private val resultsMutable = MediatorLiveData<Resource<CurrentWeatherList>>()
    val results: LiveData<Resource<CurrentWeatherList>>
        get() = resultsMutable

    init {
        loadPrefs()
        // Both sources publish the same thing, the repository's latest value; neither handler
        // reads its argument.
        resultsMutable.addSource(repository.currentWeather, ::onRepositoryChanged)
        resultsMutable.addSource(events, ::onToggleChanged)
    }

    private fun onRepositoryChanged(resource: Resource<*>) {
        resultsMutable.value = repository.currentWeather.value
    }

    private fun onToggleChanged(toggled: Boolean) {
        resultsMutable.value = repository.currentWeather.value
    }

    /**
     * The work runs in a launched coroutine, so the three flags read false until it completes;
     * observers should wait for loaded to turn true.
     */
    private fun loadPrefs() {
        viewModelScope.launch(Dispatchers.Main) {
            enabled = prefs.getBooleanSetting23()
            active = prefs.getBooleanSetting24()
            granted = prefs.getCalbevexAutoUpdate()
            loadedMutable.postValue(true)
        }
    }

    /**
     * Example: enabled false becomes true, true is stored, and the posted event makes results
     * re-publish.
     */
    fun toggleEnabled() {
        viewModelScope.launch(Dispatchers.Main) {
            enabled = !enabled
            prefs.setBooleanSetting23(enabled)
            // The post only triggers the mediator source; its payload is never read.
            events.postValue(null)
        }
    }

    fun toggleActive() {
        viewModelScope.launch(Dispatchers.Main) {
            active = !active
            prefs.setBooleanSetting24(active)
            events.postValue(null)
        }
    }

}
