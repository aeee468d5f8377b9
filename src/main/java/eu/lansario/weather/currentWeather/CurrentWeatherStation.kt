/*
 * Describes a weather station for Gson decoding: its id, display name, and GPS latitude and
 * longitude as doubles.
 */
package eu.lansario.weather.currentWeather

import com.google.gson.annotations.SerializedName

data class CurrentWeatherStation(
    @SerializedName("station_id")
    val id: String,

    @SerializedName("station_name")
    val name: String,

    @SerializedName("gps_lat")
    val latitude: Double,

    @SerializedName("gps_lon")
    val longitude: Double
)
