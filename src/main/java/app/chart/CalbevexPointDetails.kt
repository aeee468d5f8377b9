package app.chart

/**
 * The values of one meteogram step: its time (epoch ms), temperature, rain and snow of the step,
 * the precipitation of its whole day, cloud cover (total, low, mid, high, in %), pressure, wind
 * speed and gust (m/s) and wind direction (degrees). The display values keep cloud cover within
 * 0-100 % and wind at or above 0.
 */
class CalbevexPointDetails(
    val time: Long,
    val temperature: Float,
    val rain: Float,
    val snow: Float,
    val precipitation: Float,
    val cloudCoverTotal: Float,
    val cloudCoverLow: Float,
    val cloudCoverMid: Float,
    val cloudCoverHigh: Float,
    val pressure: Float,
    val windSpeed: Float,
    val windGust: Float,
    val windDirection: Float
) {
    /** Precipitation of the step itself. */
    val precipitationAmount: Float get() = rain + snow

    fun getDisplayTemperature(): Float = temperature

    fun getDisplayCloudCoverTotal(): Float = cloudCoverTotal.coerceIn(0f, 100f)

    fun getDisplayCloudCoverLow(): Float = cloudCoverLow.coerceIn(0f, 100f)

    fun getDisplayCloudCoverMid(): Float = cloudCoverMid.coerceIn(0f, 100f)

    fun getDisplayCloudCoverHigh(): Float = cloudCoverHigh.coerceIn(0f, 100f)

    fun getDisplayWindSpeed(): Float = windSpeed.coerceAtLeast(0f)

    fun getDisplayWindGust(): Float = windGust.coerceAtLeast(0f)
}
