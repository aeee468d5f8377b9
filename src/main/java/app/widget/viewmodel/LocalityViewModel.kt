package app.widget.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.SingleEventLiveData
import app.forecast.CalbevexRepository
import app.geo.CameraState
import app.model.Locality
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The locality map of the meteogram: all localities, the one picked (its id, once), and the
 * map's camera and first-fix state across the map's views.
 */
class LocalityViewModel(private val repository: CalbevexRepository) : ViewModel() {

    private val localities = MutableLiveData<List<Locality>?>()
    private val result = SingleEventLiveData<Int?>()
    private var cameraState: CameraState? = null
    private var loaded = false

    init {
        viewModelScope.launch(Dispatchers.IO) {
            localities.postValue(repository.getCalbevexDao().getAll())
        }
    }

    fun getLocalities(): LiveData<List<Locality>?> = localities

    fun localityResult(): LiveData<Int?> = result

    /** Picks the locality of that name; its id goes to [localityResult]. */
    fun select(name: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.getCalbevexDao().getAll().firstOrNull { it.name == name }?.let { result.postValue(it.number) }
        }
    }

    fun saveCameraPosition(state: CameraState?) {
        cameraState = state
    }

    fun getCameraState(): CameraState? = cameraState

    fun isLoaded(): Boolean = loaded

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }
}
