package api

import eu.lansario.weather.currentWeather.CurrentWeatherItemObject
import eu.lansario.weather.currentWeather.CurrentWeatherStation
import eu.lansario.weather.currentWeather.WeatherHistory
import eu.lansario.weather.dto.Calbevex
import eu.lansario.weather.dto.PrecipitationHistoryData
import eu.lansario.weather.dto.RadarMetaData
import eu.lansario.weather.dto.TextForecastLocality
import eu.lansario.weather.dto.WarningsRegion
import eu.lansario.weather.utils.PrecipitationData

/**
 * The weather web API (WebServiceClient). Every call throws when the request or its body fails.
 */
interface WebService {

    /** The meteogram images of a locality. */
    suspend fun getMeteograms(id: Int): List<Calbevex>

    suspend fun getRadarMetaData(): List<RadarMetaData>

    /** The warnings of every district. */
    suspend fun fetchRegions(): List<WarningsRegion>

    suspend fun fetchRegion(key: String): WarningsRegion?

    /** Text forecasts by section. */
    suspend fun getLocalities(): List<TextForecastLocality>

    suspend fun fetchPrecipitation(): PrecipitationData

    suspend fun getPrecipitationHistory(stationId: String): PrecipitationHistoryData

    /** The current-weather stations. */
    suspend fun getStations(): List<CurrentWeatherStation>

    /** The latest reading of each station. */
    suspend fun getCurrentWeather(): List<CurrentWeatherItemObject>

    /** A station's recent readings. */
    suspend fun fetchForecasts(stationId: Int): List<WeatherHistory>
}
