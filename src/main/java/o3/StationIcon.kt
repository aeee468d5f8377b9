package o3

/**
 * How a station's value bubble is drawn on a map: the badge colour and the resource that
 * TemperatureColorScale gives for its text.
 */
data class StationIcon(val badgeColor: Int, val textAppearance: Int)
