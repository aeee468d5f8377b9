/*
 * The parsed text-forecast reply, held as its list of LocalityForecast entries.
 */
package forecast

data class ForecastResponse(val localities: List<LocalityForecast>)
