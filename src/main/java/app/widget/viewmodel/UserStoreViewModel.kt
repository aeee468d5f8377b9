/*
 * Writes a widget selection through the injected database's bookmark DAO, off the main thread and
 * tied to the view model's lifecycle.
 */
package app.widget.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import eu.lansario.weather.db.UserStoreDatabase
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserStoreViewModel @Inject constructor(val database: UserStoreDatabase) : ViewModel() {
    fun storeWidgetSelection(widgetId: Int) {
        viewModelScope.launch(Dispatchers.Default) { database.bookmarkDao().storeSelection(widgetId) }
    }
}
