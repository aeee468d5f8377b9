package app.widget

import android.content.Context
import app.config.ImageCache
import app.consent.mode.CurrentWeatherItem
import app.consent.mode.CurrentWeatherList
import app.geo.GeoPoint as Coordinates
import model.CachedRecord
import app.weather.model.CurrentWeatherEntity
import app.weather.model.ForecastData
import app.geo.GeoPoint
import model.Meteogram2
import app.weather.model.CalbevexEntity as MeteogramEntity
import model.WidgetConfig
import model.WidgetLocation
import app.settings.SettingsStore
import app.weather.dao.CachedDataDao
import app.weather.dao.LocalityDao
import app.weather.dao.PrecipitationStationDao
import app.weather.dao.WeatherRepository
import eu.lansario.weather.R
import eu.lansario.weather.currentWeather.CurrentWeatherItemObject
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.db.entity.PrecipitationStation
import eu.lansario.weather.db.entity.TextForecast
import eu.lansario.weather.dto.Location
import eu.lansario.weather.dto.PrecipStationProperties
import eu.lansario.weather.dto.PrecipitationStationData
import eu.lansario.weather.dto.TextForecastLocality
import eu.lansario.weather.utils.PrecipitationData
import java.io.File
import java.text.Normalizer
import java.util.Date

object WidgetDataHelper {
    /**
     * Finds a saved [WidgetLocation] for a given widget. If none is found, a new
     * one is created and populated with default values and saved to the [WidgetDatabase].
     *
     * @param appWidgetId the widget ID
     *
     * @return the found or newly created [WidgetLocation]
     */
    fun getOrCreateLocation(context: Context, db: WidgetDatabase, appWidgetId: Int):
            WidgetLocation {
        var location = findWidgetLocation(db, appWidgetId)

        // The default is saved at once, so later calls for the same widget find this row instead
        // of creating another.
        if(location == null) {
            location = createDefaultLocation(context, appWidgetId)
            saveLocation(db, location)
        }

        return location
    }

    /**
     * Finds a saved [WidgetLocation] for a given widget in the [WidgetDatabase].
     *
     * @param appWidgetId the widget ID
     *
     * @return the found [WidgetLocation], or `null` if none found
     */
    private fun findWidgetLocation(database: WidgetDatabase, appWidgetId: Int): WidgetLocation? {
        return database.widgetLocationDao.findByWidgetId(appWidgetId)
    }

    /**
     * Creates a new [WidgetLocation] populated with default values.
     *
     * @param appWidgetId the widget ID
     *
     * @return the created [WidgetLocation]
     */
    private fun createDefaultLocation(context: Context, appWidgetId: Int): WidgetLocation {
        val location = WidgetLocation()
        val res = context.resources

        location.widgetId = appWidgetId
        location.name = context.getString(R.string.default_widget_location_name)
        location.autoUpdate = res.getBoolean(R.bool.default_auto_update)
        location.favorite = res.getBoolean(R.bool.default_favorite)

        return location
    }

    /**
     * Saves a [WidgetLocation] to the [WidgetDatabase]. Old location associated with the
     * widget will be removed and new one will take its place.
     *
     * @param data The widget location
     */
    fun saveLocation(db: WidgetDatabase, data: WidgetLocation) {
        // Deleting first keeps a single location row per widget ID.
        db.widgetLocationDao.deleteByWidgetId(data.widgetId)
        db.widgetLocationDao.insert(data)
    }


    /**
     * Finds a saved [Meteogram2] for a given widget. If none is found, a new
     * one is created and populated with default values and saved to the [WidgetDatabase].
     *
     * @param appWidgetId the widget ID
     *
     * @return the found or newly created [Meteogram2]
     */
    fun getOrCreateSettings(context: Context, db: WidgetDatabase, appWidgetId: Int): Meteogram2 {
        var widgetData = findSettings(db, appWidgetId)

        // The default is saved at once, so later calls for the same widget return these settings.
        if(widgetData == null) {
            widgetData = createDefaultSettings(context, appWidgetId)
            saveSettings(db, widgetData)
        }

        return widgetData
    }

    /**
     * Finds a saved [Meteogram2] for a given widget in the [WidgetDatabase].
     *
     * @param appWidgetId the widget ID
     *
     * @return the found [Meteogram2], or `null` if none found
     */
    private fun findSettings(database: WidgetDatabase, appWidgetId: Int): Meteogram2? {
        return database.widgetDao.findByWidgetId(appWidgetId)
    }

    /**
     * Creates a new [Meteogram2] populated with default values.
     *
     * @param appWidgetId the widget ID
     *
     * @return the created [Meteogram2]
     */
    private fun createDefaultSettings(context: Context, appWidgetId: Int): Meteogram2 {
        val widgetData = Meteogram2()
        val res = context.resources

        widgetData.widgetId = appWidgetId
        widgetData.title = context.getString(R.string.default_widget_title)
        widgetData.showGrid = res.getBoolean(R.bool.default_show_grid)
        widgetData.refreshInterval = res.getInteger(R.integer.default_calbevex_refresh_interval)
        widgetData.showWind = res.getBoolean(R.bool.default_show_wind)
        widgetData.showPrecipitation = res.getBoolean(R.bool.default_show_precipitation)
        widgetData.showTemperature = res.getBoolean(R.bool.default_show_temperature)
        widgetData.showPressure = res.getBoolean(R.bool.default_show_pressure)
        widgetData.showHumidity = res.getBoolean(R.bool.default_show_humidity)
        widgetData.showClouds = res.getBoolean(R.bool.default_show_clouds)

        return widgetData
    }

    /**
     * Saves a [Meteogram2] to the [WidgetDatabase]. Old settings associated with the
     * widget will be removed and new one will take its place.
     *
     * @param data The widget data
     */
    fun saveSettings(db: WidgetDatabase, data: Meteogram2) {
        // Deleting first keeps a single settings row per widget ID.
        db.widgetDao.deleteByWidgetId(data.widgetId)
        db.widgetDao.insert(data)
    }


    /**
     * Finds a saved [WidgetConfig] for a given widget. If none is found, a new
     * one is created and populated with default values and saved to the [WidgetDatabase].
     *
     * @param appWidgetId the widget ID
     *
     * @return the found or newly created [WidgetConfig]
     */
    fun getOrCreateConfig(db: WidgetDatabase, appWidgetId: Int): WidgetConfig {
        var widgetConfig: WidgetConfig? = db.widgetConfigDao.findByWidgetId(appWidgetId)

        if(widgetConfig == null) {
            // A new config has only widgetId set. Every other field keeps the WidgetConfig
            // defaults.
            widgetConfig = WidgetConfig()
            widgetConfig.widgetId = appWidgetId

            saveConfig(db, widgetConfig)
        }

        return widgetConfig
    }

    fun saveConfig(db: WidgetDatabase, data: WidgetConfig) {
        // Deleting first keeps a single config row per widget ID.
        db.widgetConfigDao.deleteByWidgetId(data.widgetId)
        db.widgetConfigDao.insert(data)
    }

    private fun deleteOldMeteograms(dao: WeatherRepository, type: String) {
        val oldStations = dao.getWeatherByStation(type)

        oldStations.forEach { station ->
            station.imagePath?.let {
                ImageCache.deleteImage(it)
            }

            dao.removeStation(station.id)
        }
    }

    fun saveCalbevex(context: Context, dao: WeatherRepository, calbevexType: String, timestamp: Date, imageFile: File) {
        // Removes every stored calbevex of this type, with its cached image, before the new one
        // is saved. This leaves one entry per type.
        deleteOldMeteograms(dao, calbevexType)

        val imagePath = ImageCache.moveToCache(context, calbevexType, imageFile)

        val station = MeteogramEntity()
        station.timestamp = timestamp
        // `date` records when this entry was saved. `timestamp` is the calbevex's own time from
        // the caller.
        station.date = Date()
        station.type = calbevexType
        station.imagePath = imagePath

        dao.setCurrentStation(station)
    }

    suspend fun updateCurrentWeather(list: List<CurrentWeatherItemObject>, store: SettingsStore, dao: LocalityDao) {
        // Clears all rows first, so only the given list remains. An empty list leaves the table
        // empty.
        dao.deleteAll()

        val stationList = list.map { station -> toEntity(station) }

        // The fetch time is stored before insertAll, so it is already updated if the insert fails.
        store.setCurrentWeatherUpdateTime(System.currentTimeMillis())
        dao.insertAll(stationList)
    }

    fun buildCurrentWeather(timestamp: Long, currentWeatherData: List<CurrentWeatherEntity>, stations: List<ForecastData>):
            CurrentWeatherList? {
        // Returns null when any input is missing: no stations, a zero timestamp or no weather
        // data.
        if(stations.isEmpty()) {
            return null
        }

        if(timestamp == 0L) {
            return null
        }

        if(currentWeatherData.isEmpty()) {
            return null
        }

        // Each weather entry is joined to its station by stationId with a linear search. Entries
        // without a matching station are dropped.
        val weatherItems = currentWeatherData.mapNotNull { station ->
            val location = stations.find { it.stationId == station.stationId }

            if(location != null) {
                CurrentWeatherItem(
                    stationId = station.stationId,
                    timestamp = station.timestamp,
                    temperature = station.temperature,
                    windDirection = station.windDirection,
                    humidity = station.humidity,
                    precipitation = station.precipitation,
                    pressure = station.pressure,
                    temperatureB = station.temperatureB,
                    windSpeed = station.windSpeed,
                    fx = station.fx,
                    fm = station.fm,
                    synopN = station.synopN,
                    synopWw = station.synopWw,
                    icon = station.icon,
                    stationName = location.name,
                    stationSortableName = Normalizer.normalize(location.name, Normalizer.Form.NFD),
                    location = Coordinates(location.location.latitude, location.location.longitude)
                )
            } else {
                null
            }
        }

        // At least one entry in currentWeatherData must match a station by stationId. The empty
        // checks above don't guarantee that, and with no match null is returned. The list's
        // timestamp is the newest item's, e.g. items at 1000 and 1600 give 1600.
        val latestTimestamp = weatherItems.maxByOrNull { it.timestamp }?.timestamp ?: return null

        return CurrentWeatherList(weatherItems.toMutableList(), latestTimestamp)
    }

    suspend fun savePrecipitation(dao: PrecipitationStationDao, store: SettingsStore, data: PrecipitationData) {
        dao.deleteAll()

        val stationList = data.stationData.map { station ->
            PrecipitationStation(
                type = station.type,
                stationId = station.id,
                name = station.properties.name,
                timestamp = station.properties.timestamp,
                rr1h = station.properties.rr1h,
                rr3h = station.properties.rr3h,
                rr6h = station.properties.rr6h,
                rr12h = station.properties.rr12h,
                rr24h = station.properties.rr24h,
                locationType = station.location.type,
                location = GeoPoint(station.location.coordinates)
            )
        }

        dao.insertAll(stationList)
        // The fetch time is stored only after insertAll returns.
        store.setPrecipitationUpdateTime(System.currentTimeMillis())
    }

    fun toPrecipitationData(dao: PrecipitationStationDao): PrecipitationData {
        val entityList = dao.getAll()

        // Every row must have name, timestamp, type, stationId, locationType and location set, or
        // `!!` throws. The rr values may be null.
        val modelList = entityList.map { entity ->
            val properties = PrecipStationProperties(
                entity.name!!,
                entity.timestamp!!,
                entity.rr1h,
                entity.rr3h,
                entity.rr6h,
                entity.rr12h,
                entity.rr24h
            )
            val geometry = Location(type = entity.locationType!!, coordinates = entity.location!!.coordinates)

            PrecipitationStationData(
                entity.type!!,
                entity.stationId!!,
                properties,
                geometry
            )
        }

        return PrecipitationData(modelList)
    }

    private fun toEntity(item: CurrentWeatherItemObject): CurrentWeatherEntity {
        return CurrentWeatherEntity(
            stationId = item.stationId,
            timestamp = item.timestamp,
            temperature = item.temperature,
            windDirection = item.windDirection,
            windSpeed = item.windSpeed,
            precipitation = item.precipitation,
            pressure = item.pressure,
            temperatureB = item.temperatureB,
            humidity = item.humidity,
            fx = item.fx,
            fm = item.fm,
            synopN = item.synopN,
            synopWw = item.synopWw,
            icon = item.icon
        )
    }

    suspend fun saveTextForecasts(
        dao: CachedDataDao,
        settings: SettingsStore,
        list: List<TextForecastLocality>,
        issueTimestamp: Long
    ) {
        // Existing records are cleared before inserting, so the table holds only this list. An
        // empty list leaves it empty.
        dao.deleteAll()
        dao.reset()

        val localityList = list.map { item ->
            val rec = CachedRecord(key = item.key, name = item.name)
            // The id returned by insert becomes localityId of this locality's forecasts, so the
            // locality must be inserted before its forecasts.
            val id = dao.insert(rec)

            val textList = item.forecasts.map { forecast ->
                TextForecast(
                    localityId = id,
                    situationText = forecast.situation,
                    forecastText = forecast.forecast,
                    type = forecast.type,
                    issuer = forecast.issuer,
                    forecastDate = forecast.timestamp
                )
            }

            dao.insertAll(textList)
        }

        // The issue timestamp is stored only after every locality and forecast has been inserted.
        settings.setTextForecastUpdateTime(issueTimestamp)
    }
}
