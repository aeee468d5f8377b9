package eu.lansario.weather.dto

import com.google.gson.annotations.SerializedName

/**
 * Precipitation observation history of a station
 */
data class PrecipitationHistoryData (

    // Station info
    @SerializedName("station")
    val stationInfo: PrecipitaionHistoryStation,

    // Actual values of the measured precipitations
    @SerializedName("data")
    val dataValues: List<PrecipitationHistoryDataValues>
)
