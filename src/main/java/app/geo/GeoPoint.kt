package app.geo

import android.location.Location
import java.io.Serializable

/**
 * A point in degrees (WGS 84). `latitude`/`longitude` read `lat`/`lng`. It travels in fragment
 * arguments, so it is Serializable.
 */
data class GeoPoint(val lat: Double, val lng: Double) : Serializable {

    constructor(point: GeoPoint) : this(point.lat, point.lng)

    val latitude: Double get() = lat

    val longitude: Double get() = lng

    /** The point itself, for callers that read a location's coordinates. */
    val coordinates: GeoPoint get() = this

    /** A new Location at this point, without altitude, accuracy or time. */
    val location: Location
        get() = Location("").also {
            it.latitude = lat
            it.longitude = lng
        }
}
