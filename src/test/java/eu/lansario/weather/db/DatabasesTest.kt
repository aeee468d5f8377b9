/*
 * Opens each Room database of the app in memory, writes rows through its DAOs and reads them back,
 * some of them through LiveData. The helper open builds a database that runs every query on the
 * calling thread. The helper await makes a LiveData deliver its current value. Each test opens its
 * own database and closes it at its end. The steps within a test run in order, because later
 * assertions read what earlier calls wrote or removed.
 */
package eu.lansario.weather.db

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.room.RoomDatabase
import app.geo.GeoPoint
import app.weather.model.CalbevexEntity
import app.weather.model.CurrentWeatherEntity
import app.weather.model.ForecastData
import eu.lansario.weather.db.entity.PrecipitationStation
import eu.lansario.weather.db.entity.TextForecast
import kotlinx.coroutines.runBlocking
import model.CachedRecord
import model.ForecastMeta
import model.ItemRecord
import model.Meteogram2
import model.RadarEntity
import model.UserLocation
import model.WidgetConfig
import model.WidgetLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Date

/** Each database opens its schema and keeps what its DAOs write, as their callers use them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabasesTest {
    /**
     * allowMainThreadQueries, together with an executor that runs each task inline, keeps all of
     * Room's work on the test thread, so a write is visible to the very next read without waiting.
     */
    private fun <T : RoomDatabase> open(type: Class<T>): T =
        Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), type)
            .allowMainThreadQueries()
            .setQueryExecutor { it.run() }
            .build()

    /**
     * A Room LiveData runs its query only while it has an active observer. Registering an empty
     * observer and then idling the shadow main looper lets the value be posted before it is read.
     * Returns null if nothing was posted. The observer is not removed here.
     */
    private fun <T> LiveData<T>.await(): T? {
        observeForever {}
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    @Test
    fun runtimeDatabaseKeepsImagesWeatherRadarForecastsAndWarnings() {
        val db = open(RuntimeDatabase::class.java)

        // The image row is looked up by its type "aladin". The removal below uses the id Room
        // assigned, read from the stored row, not from the inserted object.
        val image = CalbevexEntity().apply { type = "aladin"; imagePath = "file:///a.png"; timestamp = Date(1000); date = Date(2000) }
        db.forecastDao.setCurrentStation(image)
        val stored = db.forecastDao.findStation("aladin")!!
        assertEquals("file:///a.png", stored.imagePath)
        assertEquals(Date(1000), stored.timestamp)
        // watchAll returns a LiveData, so it is read through await. It holds exactly the one type
        // that was inserted.
        assertEquals(listOf("aladin"), db.forecastDao.watchAll().await()!!.map { it.type })
        db.forecastDao.removeStation(stored.id)
        // After removing by id, a lookup by the same type string yields an empty list rather than
        // null.
        assertTrue(db.forecastDao.getWeatherByStation("aladin").isEmpty())

        // The nullable fields are passed as null to show that the readings table accepts them. The
        // temperature 3.5f must come back exactly.
        val reading = CurrentWeatherEntity(stationId = "11816", timestamp = Date(5000), temperature = 3.5f, windDirection = null,
            windSpeed = 2, precipitation = 0f, pressure = null, temperatureB = 1f, humidity = 80f, fx = null, fm = null,
            synopN = null, synopWw = null, icon = 4)
        db.localityDao().insertAll(listOf(reading))
        // The station's GeoPoint survives the round trip through the table and compares equal by
        // value to GeoPoint(48.17, 17.21).
        db.localityDao().insertStations(listOf(ForecastData(stationId = "11816", stationName = "Bratislava", geoPoint = GeoPoint(48.17, 17.21))))
        assertEquals(3.5f, db.localityDao().loadAll().single().temperature)
        assertEquals(GeoPoint(48.17, 17.21), db.localityDao().getAll().single().location)
        // After deleteAll on this DAO, loadStations is asserted to return nothing.
        db.localityDao().deleteAll()
        assertTrue(db.localityDao().loadStations().isEmpty())

        db.userLocationDao().insertAll(listOf(PrecipitationStation(stationId = "p1", rr1h = 0.5f, location = GeoPoint(48.0, 18.0))))
        assertEquals(GeoPoint(48.0, 18.0), db.userLocationDao().getAll().single().location)

        // A radar frame is inserted with only its remote url. Its local path is set afterwards
        // through update, and watchAll exposes that path as imagePath.
        db.textForecastDao.insertAll(listOf(RadarEntity().apply { fileName = "f0.png"; url = "http://x/f0.png"; timestamp = Date(7000) }))
        // The frame is read back after the insert so that it carries the row key Room gave it;
        // update then writes the new local path to that row.
        val frame = db.textForecastDao.getAll().single()
        frame.localPath = "file:///f0.png"
        db.textForecastDao.update(frame)
        assertEquals("file:///f0.png", db.textForecastDao.watchAll().await()!!.single().imagePath)
        db.textForecastDao.clear()
        assertTrue(db.textForecastDao.getAll().isEmpty())

        // insert returns the new row id as a Long. The text forecast stores it, and getAllCached
        // reports it as an Int, hence the toInt in the comparison.
        val localityId = db.precipitationStationDao.insert(CachedRecord(key = "NO00002", name = "West"))
        db.precipitationStationDao.insertAll(listOf(TextForecast(localityId = localityId, forecastText = "Sunny", type = "text")))
        assertEquals(localityId.toInt(), db.precipitationStationDao.getAllCached().single().localityId)
        assertEquals("Sunny", db.precipitationStationDao.getAll().single().forecastText)

        val warnings = db.settingsDao()
        // insertForecastMeta returns the id of the region row. The warning item stores that id in
        // shownAt, and fetchForecasts groups items under their meta through that link.
        val regionRow = warnings.insertForecastMeta(ForecastMeta().apply { key = "BA" })
        warnings.insertForecasts(listOf(ItemRecord().apply { shownAt = regionRow; key = "w1"; level = 2; notified = true }))
        // fetchForecasts is a suspend function, so it runs under runBlocking. Exactly one group is
        // expected: meta key "BA" with its single notified warning "w1".
        val group = runBlocking { warnings.fetchForecasts() }.single()
        assertEquals("BA", group.meta!!.key)
        assertEquals("w1", group.items!!.single().warningId)
        assertTrue(group.items!!.single().notified)
        assertEquals(1, warnings.all.await()!!.size)
        db.close()
    }

    @Test
    fun userStoreDatabaseKeepsSavedPlacesUntilTheDialogRemovesOne() {
        val db = open(UserStoreDatabase::class.java)
        db.bookmarkDao().insert(UserLocation().apply { name = "Home"; point = GeoPoint(48.5, 19.0) })
        val saved = db.bookmarkDao().getAll().await()!!.single()
        assertEquals(GeoPoint(48.5, 19.0), saved.point)
        db.bookmarkDao().storeSelection(saved.id)
        assertTrue(db.bookmarkDao().getAll().await()!!.isEmpty())
        db.close()
    }

    @Test
    fun widgetDatabaseKeepsOneSettingsRowPerWidget() {
        val db = open(WidgetDatabase::class.java)

        db.widgetLocationDao.insert(WidgetLocation().apply { widgetId = 7; stationId = "11816"; option1 = true; option4 = true })
        val location = db.widgetLocationDao().getByWidgetId(7)!!
        assertTrue(location.useCurrentLocation() && location.showCalbevex() && !location.showWind())
        db.widgetLocationDao.deleteByWidgetId(7)
        assertNull(db.widgetLocationDao.findByWidgetId(7))

        db.widgetConfigDao.insert(WidgetConfig().apply { widgetId = 8 })
        assertEquals(8, db.widgetConfigDao().getConfig(8)!!.widgetId)

        db.widgetDao.insert(Meteogram2().apply { widgetId = 9; locationId = 3; calbevexType = "aladin"; isSnowEnabled = true })
        val settings = db.widgetDao().getWidgetData(9).await()!!
        assertEquals(3, settings.localityId)
        assertEquals("aladin", settings.getCacheKey())
        assertTrue(settings.sixthDisplayOption && !settings.firstDisplayOption)
        db.widgetDao.deleteByWidgetId(9)
        assertNull(db.widgetDao.findByWidgetId(9))
        db.close()
    }
}
