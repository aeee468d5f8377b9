package eu.lansario.weather.dto

import com.google.gson.annotations.SerializedName

/**
 * Precipitation station observation with its location
 */
data class PrecipitationStationData (

    // Type of the data
    @SerializedName("type")
    val type: String,

    // Station id
    @SerializedName("id")
    val id: String,

    // Contains data of specific observation
    @SerializedName("properties")
    val properties: PrecipStationProperties,

    // Geographical location of the station
    @SerializedName("geometry")
    var location: Location
)
