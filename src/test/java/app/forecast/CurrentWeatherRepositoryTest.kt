/*
 * Runs CurrentWeatherRepository.refresh against stations.json and observations.json served by
 * LocalApi and reads the result back through its live data and the Room DAO. Bratislava gets two
 * readings an hour apart, 10 and then 11 degrees, and Poprad one, so expecting 11 and two stored
 * rows shows that only the newest reading of each station is kept. setStation called twice with
 * the same id first adds it to the status list and then removes it again.
 */
package app.forecast

import android.app.Application
import androidx.room.Room
import app.data.ResourceStatus
import app.settings.SettingsStore
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Current weather fetched through the local server into the runtime database, as the station list reads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CurrentWeatherRepositoryTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val repository by lazy { CurrentWeatherRepository(api.service, SettingsStore(app), db) }

    /**
     * Only station, time and ttt vary between readings; ttt is what the list later shows as
     * temperature.
     */
    private fun reading(station: String, dt: Long, t: Float) = """{"station_id":"$station","dt":$dt,"ttt":$t,
        "v_smer":"SW","v_rychlost":3,"zra":"<0.1","tlak":"1012.5","trb":2.0,"rh":60,"icon_id":1}"""

    @Before
    fun data() {
        api.write("stations.json", """[{"station_id":"11816","station_name":"Bratislava","gps_lat":48.17,"gps_lon":17.1},
            {"station_id":"11934","station_name":"Poprad","gps_lat":49.07,"gps_lon":20.24}]""")
        api.write("observations.json", "[" + listOf(reading("11816", 1600000000, 10f), reading("11816", 1600003600, 11f),
            reading("11934", 1600003600, 3f)).joinToString(",") + "]")
    }

    @Test
    fun refreshStoresTheNewestReadingsAndPublishesThemWithTheFavourites() {
        assertTrue(runBlocking { repository.refresh() })

        val weather = repository.currentWeather.await()!!
        assertEquals(ResourceStatus.SUCCESS, weather.status)
        assertEquals(mapOf("Bratislava" to 11f, "Poprad" to 3f), weather.data!!.items.associate { it.stationName to it.temperature })
        assertEquals(2, db.localityDao().getWeatherData().size)

        runBlocking { repository.setStation("11934") }
        assertEquals(listOf("11934"), repository.status.await()!!.data!!.map { it.stationId })
        runBlocking { repository.setStation("11934") }
        assertEquals(emptyList<String>(), repository.status.await()!!.data!!.map { it.stationId })
    }

    @Test
    fun anHttpErrorOrMalformedBodyKeepsTheStoredWeather() {
        runBlocking { repository.refresh() }
        // Observing now, while the data is good, leaves currentWeather with a permanent observer
        // through the failing refreshes below.
        repository.currentWeather.await()

        // A missing file makes the server answer with an HTTP error; the HTML body that follows
        // cannot be parsed as JSON.
        api.remove("observations.json")
        assertFalse(runBlocking { repository.refresh() })
        api.write("observations.json", "<html>busy</html>")
        assertFalse(runBlocking { repository.refresh() })

        val weather = repository.currentWeather.await()!!
        // Status turns to ERROR while the two stored items are still published with it.
        assertEquals(ResourceStatus.ERROR, weather.status)
        assertEquals(2, weather.data!!.items.size)
        assertEquals(2, db.localityDao().getWeatherData().size)
    }
}
