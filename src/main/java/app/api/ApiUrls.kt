package app.api

/**
 * Where the weather web API is. The base URL is a setting: the system property
 * "lansario.api.url" or, when it is not given, the local weather server on this machine; it can
 * also be set at run time. Image URLs are the base URL + the base url and file name a response
 * names.
 */
object ApiUrls {

    const val DEFAULT_BASE_URL = "http://127.0.0.1:8089"

    const val METEOGRAMS = "/api/meteograms"
    const val RADAR = "/api/radar"
    const val WARNINGS = "/api/warnings"
    const val TEXT_FORECASTS = "/api/textforecast"
    const val PRECIPITATION = "/api/precipitation"
    const val PRECIPITATION_HISTORY = "/api/precipitation/history"
    const val STATIONS = "/api/stations"
    const val CURRENT_WEATHER = "/api/current"
    const val WEATHER_HISTORY = "/api/history"

    @JvmStatic
    var baseUrl: String = System.getProperty("lansario.api.url") ?: DEFAULT_BASE_URL

    @JvmStatic
    fun baseUrl(): String = baseUrl
}
