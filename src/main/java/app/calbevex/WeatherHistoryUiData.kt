package app.calbevex

/**
 * When windSpeedKmh is true the summary shows km/h, when false it shows mph.
 */
data class WeatherHistoryUiData(val dataList: List<WeatherHistoryData>, val windSpeedKmh: Boolean)
