package app.calbevex

import eu.lansario.weather.currentWeather.WeatherHistory

/**
 * When windSpeedKmh is true the summary shows km/h, when false it shows m/s.
 */
data class WeatherHistoryUiData(val dataList: List<WeatherHistory>, val windSpeedKmh: Boolean)
