/*
 * Builds a bookmark from a name and coordinates and inserts it through the bookmark DAO on the IO
 * dispatcher, without reporting a result.
 */
package app.widget.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.geo.GeoPoint
import model.UserLocation
import eu.lansario.weather.db.UserStoreDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.geo.GeoPoint as Coordinates

class StationEditorViewModel(
    val db: UserStoreDatabase
) : ViewModel() {

    fun saveStation(name: String, latLng: Coordinates) {
        val station = UserLocation()
        // Coordinates is an import alias of GeoPoint, so the new point is built from a value of
        // the same type.
        station.point = GeoPoint(latLng)
        station.name = name
        viewModelScope.launch(Dispatchers.IO) {
            db.bookmarkDao().insert(station)
        }
    }
}
