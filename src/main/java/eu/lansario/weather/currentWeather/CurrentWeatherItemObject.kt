/*
 * Holds one station's current observation as decoded by Gson. Each property is bound to a JSON key
 * through @SerializedName, so renaming a property is harmless, but changing a key string changes
 * which field is read.
 */
package eu.lansario.weather.currentWeather

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import eu.lansario.weather.api.PrecipitationTypeAdapter
import eu.lansario.weather.api.SafeFloatTypeAdapter
import eu.lansario.weather.api.UtcDateTypeAdapter
import java.util.Date

/**
 * The timestamp, precipitation and pressure values are read through their own type adapters
 * instead of Gson's defaults. All other fields use Gson's built-in conversion for their declared
 * Kotlin types.
 */
data class CurrentWeatherItemObject(
    @SerializedName("station_id")
    val stationId: String,
    @SerializedName("dt")
    @JsonAdapter(UtcDateTypeAdapter::class)
    val timestamp: Date,
    @SerializedName("ttt")
    val temperature: Float,
    @SerializedName("v_smer")
    val windDirection: String?,
    @SerializedName("v_rychlost")
    val windSpeed: Int,
    @SerializedName("zra")
    @JsonAdapter(PrecipitationTypeAdapter::class)
    val precipitation: Float,
    @SerializedName("tlak")
    @JsonAdapter(SafeFloatTypeAdapter::class)
    val pressure: Float?,
    @SerializedName("trb")
    val temperatureB: Float,
    @SerializedName("rh")
    val humidity: Float,
    @SerializedName("fx")
    val fx: String?,
    @SerializedName("fm")
    val fm: String?,
    @SerializedName("synop_n")
    val synopN: String?,
    @SerializedName("synop_ww")
    val synopWw: String?,
    @SerializedName("icon_id")
    val icon: Int?
)
