/*
 * Implements the weather API with blocking OkHttp GETs on the IO dispatcher, each JSON body
 * decoded by one shared Gson. Every public method names its endpoint path, its target type and any
 * query pairs, and hands them to the private get. That method reads ApiUrls.baseUrl on each call,
 * so a changed base URL applies from the next request. Only fetchRegion asks for a 404 to come
 * back as null; every other failure throws.
 */
package api

import app.api.ApiUrls
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import eu.lansario.weather.currentWeather.CurrentWeatherItemObject
import eu.lansario.weather.currentWeather.CurrentWeatherStation
import eu.lansario.weather.currentWeather.WeatherHistory
import eu.lansario.weather.dto.Calbevex
import eu.lansario.weather.dto.PrecipitationHistoryData
import eu.lansario.weather.dto.RadarMetaData
import eu.lansario.weather.dto.TextForecastLocality
import eu.lansario.weather.dto.WarningsRegion
import eu.lansario.weather.utils.PrecipitationData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.lang.reflect.Type

/**
 * The web API over the app's OkHttp client: GET at ApiUrls.baseUrl + the endpoint's path, the
 * JSON body read by Gson into the DTOs. An HTTP error throws IOException, a body that does not
 * read throws JsonParseException.
 */
class WebServiceClient(private val client: OkHttpClient) : WebService {

    /**
     * Gson is thread-safe, so concurrent requests share this one instance.
     */
    private val gson = Gson()

    /**
     * Example: getMeteograms(42) requests baseUrl + /api/meteograms?locality=42. The !! never
     * fires, as get returns null only for a 404 with notFoundIsNull set.
     */
    override suspend fun getMeteograms(id: Int): List<Calbevex> =
        get(ApiUrls.METEOGRAMS, listType(Calbevex::class.java), "locality" to id.toString())!!

    override suspend fun getRadarMetaData(): List<RadarMetaData> = get(ApiUrls.RADAR, listType(RadarMetaData::class.java))!!

    override suspend fun fetchRegions(): List<WarningsRegion> = get(ApiUrls.WARNINGS, listType(WarningsRegion::class.java))!!

    /** Null when the API has no such region (404). */
    override suspend fun fetchRegion(key: String): WarningsRegion? =
        get(ApiUrls.WARNINGS, WarningsRegion::class.java, "region" to key, notFoundIsNull = true)

    override suspend fun getLocalities(): List<TextForecastLocality> =
        get(ApiUrls.TEXT_FORECASTS, listType(TextForecastLocality::class.java))!!

    override suspend fun fetchPrecipitation(): PrecipitationData = get(ApiUrls.PRECIPITATION, PrecipitationData::class.java)!!

    override suspend fun getPrecipitationHistory(stationId: String): PrecipitationHistoryData =
        get(ApiUrls.PRECIPITATION_HISTORY, PrecipitationHistoryData::class.java, "station" to stationId)!!

    override suspend fun getStations(): List<CurrentWeatherStation> =
        get(ApiUrls.STATIONS, listType(CurrentWeatherStation::class.java))!!

    override suspend fun getCurrentWeather(): List<CurrentWeatherItemObject> =
        get(ApiUrls.CURRENT_WEATHER, listType(CurrentWeatherItemObject::class.java))!!

    /** The station's readings of the last day (the server's default window), oldest first. */
    override suspend fun fetchForecasts(stationId: Int): List<WeatherHistory> =
        get(ApiUrls.WEATHER_HISTORY, listType(WeatherHistory::class.java), "station" to stationId.toString())!!

    /**
     * Type erasure hides a List's element type from Gson, so a parameterized type is built:
     * listType(Calbevex::class.java) yields List<Calbevex>.
     */
    private fun listType(element: Type): Type = TypeToken.getParameterized(List::class.java, element).type

    /**
     * Switches to Dispatchers.IO because execute() blocks the calling thread, and callers may
     * suspend from the main thread.
     */
    private suspend fun <T> get(path: String, type: Type, vararg query: Pair<String, String>,
                                notFoundIsNull: Boolean = false): T? = withContext(Dispatchers.IO) {
        // addQueryParameter percent-encodes names and values; toHttpUrl throws
        // IllegalArgumentException when baseUrl is not a valid http or https URL.
        val url = (ApiUrls.baseUrl + path).toHttpUrl().newBuilder()
            .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
            .build()
        // use closes the response and its body stream, whether decoding succeeds or throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (notFoundIsNull && response.code == 404) return@withContext null
            // The 404 test comes first, so fetchRegion gets null for a missing region instead of
            // this IOException.
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            // fromJson gives null for an empty body; throwing here keeps the results of the public
            // methods non-null.
            gson.fromJson<T>(response.body!!.charStream(), type) ?: throw JsonParseException("Empty body from $url")
        }
    }
}
