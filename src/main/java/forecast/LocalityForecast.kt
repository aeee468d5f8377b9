package forecast

/**
 * The forecasts of one locality; `locality` reads `region`, the locality's key.
 */
data class LocalityForecast(val name: String, val region: String, val forecasts: List<ForecastEntry>) {
    val locality: String get() = region
}
