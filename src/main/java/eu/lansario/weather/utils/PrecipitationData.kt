package eu.lansario.weather.utils

import eu.lansario.weather.dto.PrecipitationStationData
import json.JsonName

/**
 * Reads the list from the JSON "features" key, whatever the property is named.
 */
data class PrecipitationData(
    @JsonName("features")
    var stationData: List<PrecipitationStationData>
)
