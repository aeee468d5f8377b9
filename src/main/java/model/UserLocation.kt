package model

import app.geo.GeoPoint
import java.io.Serializable

/**
 * A place the user saved (row of `userLocation` in UserStoreDatabase). `point` reads
 * `coordinates`. It travels in dialog arguments, so it is Serializable.
 */
class UserLocation : Serializable {
    var id: Int = 0
    var name: String? = null
    var coordinates: GeoPoint? = null

    var point: GeoPoint?
        get() = coordinates
        set(value) {
            coordinates = value
        }
}
