package app.widget.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The selected step of one meteogram page: an index, -1 for the step nearest to now, or null for
 * none; the step details are shown while a step is selected.
 */
class LocationViewModel : ViewModel() {

    private val selectedStep = MutableLiveData<Int?>()
    private val detailsShown = MutableLiveData<Boolean?>(false)

    fun getRefreshTriggerLive(): LiveData<Int?> = selectedStep

    fun getLocationLiveData(): LiveData<Boolean?> = detailsShown

    /** Selects the step nearest to now. */
    fun refresh() = selectStep(-1)

    fun selectStep(index: Int) {
        selectedStep.value = index
        detailsShown.value = true
    }

    fun clearSelectedStep() {
        selectedStep.value = null
        detailsShown.value = false
    }
}
