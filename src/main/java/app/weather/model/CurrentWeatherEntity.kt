package app.weather.model

import java.util.Date

/** One station's current reading (row of `currentWeatherData`). */
data class CurrentWeatherEntity(
    val id: Int = 0,
    val stationId: String,
    val timestamp: Date,
    val temperature: Float,
    val windDirection: String?,
    val windSpeed: Int,
    val precipitation: Float,
    val pressure: Float?,
    val temperatureB: Float,
    val humidity: Float,
    val fx: String?,
    val fm: String?,
    val synopN: String?,
    val synopWw: String?,
    val icon: Int?
)
