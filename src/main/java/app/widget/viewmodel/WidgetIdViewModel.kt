package app.widget.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.Locality
import eu.lansario.weather.db.CalbevexDatabase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Activity-scoped hand-off between the locality search dialog and the meteogram widget's settings
 * screen: the localities matching the typed text, and the id of the locality the user picked.
 */
class WidgetIdViewModel @Inject constructor(private val calbevexDatabase: CalbevexDatabase) : ViewModel() {

    private val selectedId = MutableLiveData<Int?>()
    private val matches = MutableLiveData<List<Locality>>()

    /** The picked locality's id. */
    val widgetId: LiveData<Int?>
        get() = selectedId

    val locations: LiveData<List<Locality>>
        get() = matches

    fun updateQuery(query: String) {
        viewModelScope.launch(Dispatchers.IO) {
            matches.postValue(calbevexDatabase.calbevexDao().search(query))
        }
    }

    fun selectLocation(id: Int) {
        selectedId.value = id
    }
}
