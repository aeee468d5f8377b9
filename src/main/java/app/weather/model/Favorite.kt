package app.weather.model

/** A favourite current-weather station (row of `currentWeatherStationFavourite`). */
data class Favorite(val id: Int = 0, val stationId: String?)
