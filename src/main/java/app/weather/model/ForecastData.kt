package app.weather.model

import app.geo.GeoPoint

/**
 * A current-weather station (row of `currentWeatherStation`). `name` reads `stationName` and
 * `location` reads `geoPoint`.
 */
data class ForecastData(
    val id: Int = 0,
    val stationId: String,
    val stationName: String,
    val geoPoint: GeoPoint
) {
    val name: String get() = stationName

    val location: GeoPoint get() = geoPoint
}
