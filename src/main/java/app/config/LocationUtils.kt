/*
 * Bridges GeoPoint and Android Location. Distances come from Location.distanceTo in meters, and a
 * Location converts back to a GeoPoint from its latitude and longitude.
 */
package app.config

import android.location.Location

import app.geo.GeoPoint

fun GeoPoint.distanceBetween(targetPos: GeoPoint): Float {
    val originLoc = Location("loc1").apply {
        latitude = this@distanceBetween.latitude
        longitude = this@distanceBetween.longitude
    }
    val destLoc = Location("loc2").apply {
        latitude = targetPos.latitude
        longitude = targetPos.longitude
    }
    return originLoc.distanceTo(destLoc)
}

fun Location.toLatLng() = GeoPoint(this.latitude, this.longitude)
