package eu.lansario.weather.dto

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import eu.lansario.weather.api.UtcDateTypeAdapter
import java.util.Date

/**
 * Precipitation observation history data values
 */
data class PrecipitationHistoryDataValues(

    // Timestamp of the data
    @JsonAdapter(UtcDateTypeAdapter::class)
    @SerializedName("dt_ts")
    val timestamp: Date,

    // Precipitation for last 1 hour
    @SerializedName("RR1H")
    val rr1h: Float,

    // Precipitation for last 3 hours
    @SerializedName("RR3H")
    val rr3h: Float,

    // Precipitation for last 6 hours
    @SerializedName("RR6H")
    val rr6h: Float,

    // Precipitation for last 12 hours
    @SerializedName("RR12H")
    val rr12h: Float,

    // Precipitation for last 24 hours
    @SerializedName("RR24H")
    val rr24h: Float
)
