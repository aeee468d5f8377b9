package eu.lansario.weather.dto

import com.google.gson.annotations.SerializedName

/**
 * Response object for station info from precipitation observation history
 */
data class PrecipitaionHistoryStation(

    // Base ID of station
    @SerializedName("base_id")
    val baseId: String,

    // Type of station
    @SerializedName("typ")
    val type: String,

    // Station ID
    @SerializedName("station_id")
    val stationId: String,

    // Name of the station
    @SerializedName("name")
    val name: String,

    // Weather region
    @SerializedName("region")
    val region: String,

    // Basin id
    @SerializedName("povodie_id")
    val basinId: String,

    // Latitude of station's location
    @SerializedName("lat")
    val lat: Float,

    // Longitude of station's location
    @SerializedName("lon")
    val lon: Float
)
