/*
 * Fetches precipitation history for one station id, given through the assisted factory, and
 * publishes it as a Resource in precipitationData. A fetch starts once at construction, and
 * calling loadPrecipitationHistory again refetches.
 */
package app.widget.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import api.WebService
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import eu.lansario.weather.dto.PrecipitationHistoryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.data.Resource

class PrecipitationHistoryViewModel @AssistedInject constructor(
    private val application: Application,
    private val webService: WebService,
    @Assisted private val stationId: String
) : ViewModel() {

    val precipitationData = MutableLiveData<Resource<PrecipitationHistoryData>>()

    @AssistedFactory
    interface Factory {
        fun create(stationId: String): PrecipitationHistoryViewModel
    }

    companion object {
        /**
         * Passes the station id into the assisted factory. modelClass is ignored, so the unchecked
         * cast assumes this view model is the one requested.
         */
        fun provideFactory(
            assistedFactory: Factory,
            stationId: String
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return assistedFactory.create(stationId) as T
                }
            }
        }
    }

    init {
        loadPrecipitationHistory()
    }

    /**
     * Posts loading, then either success with the fetched data or an error. postValue can merge
     * quick successive posts, so observers may never see the loading state. Any exception from the
     * web service becomes an error with an empty message and no data, and the cause is dropped.
     */
    fun loadPrecipitationHistory() {
        viewModelScope.launch(Dispatchers.Default) {
            precipitationData.postValue(Resource.loading(null))
            try {
                val historyData = webService.getPrecipitationHistory(stationId)
                precipitationData.postValue(Resource.success(historyData))
            } catch (e: Exception) {
                precipitationData.postValue(Resource.error("", null))
            }
        }
    }
}
