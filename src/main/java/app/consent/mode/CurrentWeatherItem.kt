/*
 * Holds one station's current weather reading as an immutable data class, with nullable fields for
 * values that may be absent, such as wind direction, pressure and icon.
 */
package app.consent.mode

import java.util.Date

import app.geo.GeoPoint

data class CurrentWeatherItem(
    val stationId: String,
    val timestamp: Date,
    val temperature: Float,
    val windDirection: String?,
    val windSpeed: Int,
    val precipitation: Float,
    val pressure: Float?,
    val temperatureB: Float,
    val humidity: Float,
    val fx: String?,
    val fm: String?,
    val synopN: String?,
    val synopWw: String?,
    val icon: Int?,
    val stationName: String,
    val stationSortableName: String,
    val location: GeoPoint,
) {
    /**
     * Replaces the generated toString, joining every property by string concatenation in
     * declaration order, so null fields print as null.
     */
    override fun toString(): String {
        return "CurrentWeatherItemUiObject(stationId=" + stationId + ", timestamp=" + timestamp +
            ", temperature=" + temperature + ", windDirection=" + windDirection + ", windSpeed=" + windSpeed +
            ", precipitation=" + precipitation + ", pressure=" + pressure + ", temperatureB=" + temperatureB +
            ", humidity=" + humidity + ", fx=" + fx + ", fm=" + fm + ", synopN=" + synopN +
            ", synopWw=" + synopWw + ", icon=" + icon + ", stationName=" + stationName +
            ", stationSortableName=" + stationSortableName + ", location=" + location + ")"
    }
}
