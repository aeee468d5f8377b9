package app.model

import app.geo.GeoPoint

/**
 * A warning region, named after its district town; `key` reads `id`.
 */
data class City(val id: String, val name: String, val latLng: GeoPoint) {
    val key: String get() = id
}
