/*
 * Holds the JSON "features" array as a list of precipitation station records, mapped through the
 * Gson SerializedName annotation.
 */
package eu.lansario.weather.utils

import eu.lansario.weather.dto.PrecipitationStationData
import com.google.gson.annotations.SerializedName

data class PrecipitationData(
    @SerializedName("features")
    var stationData: List<PrecipitationStationData>
)
