package app.widget.data

/**
 * What the meteogram widget's settings screen shows of a stored widget row: the location choice,
 * the locality's name, the meteogram type and the six row flags, in the screen's order.
 */
data class CalbevexSettings(
    val useDefaultLocation: Boolean,
    val locationName: String,
    val calbevexType: String,
    val todayOnly: Boolean,
    val showSunValues: Boolean,
    val showTemperature: Boolean,
    val showApparentTemperature: Boolean,
    val showPrecipitation: Boolean,
    val showPrecipitationProbability: Boolean
)
