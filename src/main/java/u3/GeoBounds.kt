package u3

import app.geo.GeoPoint

/**
 * A latitude/longitude box; `southwest`/`northeast` read `southWest`/`northEast`.
 */
data class GeoBounds(val southWest: GeoPoint, val northEast: GeoPoint) {

    val southwest: GeoPoint get() = southWest

    val northeast: GeoPoint get() = northEast

    /** True for a point inside the box or on its edge. */
    fun contains(point: GeoPoint): Boolean =
        point.lat in southWest.lat..northEast.lat && point.lng in southWest.lng..northEast.lng
}
