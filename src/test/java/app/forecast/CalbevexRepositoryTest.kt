/*
 * Runs CalbevexRepository.downloadCalbevexImages against meteograms.json served by LocalApi and
 * checks the images, rows and live data it leaves behind. The served list is keyed by locality id:
 * 7 has both requested types, 8 only one, and only 7's images exist, so a download for 8 meets a
 * 404. Both in-memory databases run queries on the calling thread, so a row written during a
 * blocking download can be read straight after it. The repository is created lazily, on first use
 * inside a test, once the rule has started the server.
 */
package app.forecast

import android.app.Application
import androidx.room.Room
import app.settings.SettingsStore
import app.state.CalbevexState
import eu.lansario.weather.db.CalbevexDatabase
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import weather.chart.CalbevexType
import java.io.File
import java.net.URI

/** Meteogram images of a locality fetched through the local server into the cache and the runtime database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalbevexRepositoryTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val runtimeDb = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val calbevexDb = Room.inMemoryDatabaseBuilder(app, CalbevexDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val repository by lazy {
        CalbevexRepository(app, api.service, api.client, SettingsStore(app), runtimeDb, calbevexDb)
    }
    private val aladin = CalbevexType.CALBEVEX_ALADIN_3_DAYS
    private val ecmwf = CalbevexType.CALBEVEX_ECMWF_10_DAYS

    /**
     * Every entry's base_url is /img/, so its image is fetched from img/<fname>, where data()
     * writes the files.
     */
    private fun entry(type: CalbevexType, file: String) =
        """{"typ":"${type.code}","fname":"$file","dt":1600000000,"base_url":"/img/"}"""

    @Before
    fun data() {
        api.write("meteograms.json", """{"7":[${entry(aladin, "m7-a.png")},${entry(ecmwf, "m7-e.png")}],
            "8":[${entry(aladin, "m8-a.png")}]}""")
        api.image("img/m7-a.png")
        api.image("img/m7-e.png")
    }

    private fun download(id: Int) = runBlocking { repository.downloadCalbevexImages(arrayOf(aladin, ecmwf), id) }

    /**
     * imagePath holds a file URI; the !! fails the test when the type has no stored row.
     */
    private fun storedImage(type: CalbevexType) = File(URI(repository.getCalbevexByType(type.code)!!.imagePath))

    @Test
    fun downloadsTheLocalitysImagesIntoTheCacheAndDatabase() {
        assertTrue(download(7))

        for (type in listOf(aladin, ecmwf)) {
            assertArrayEquals(LocalApi.PNG, storedImage(type).readBytes())
            assertEquals(CalbevexState(2, 0), repository.getLiveData(type.code).await())
        }
        // Only the two requested types get rows; another type stays absent.
        assertNull(repository.getCalbevexByType(CalbevexType.CALBEVEX_ALAEF_3_DAYS.code))
    }

    @Test
    fun anHttpErrorOrMalformedListKeepsTheStoredImages() {
        download(7)
        val before = runtimeDb.forecastDao.getStations().map { it.imagePath }

        assertFalse(download(8)) // its image is missing: 404
        // A truncated body that cannot be parsed at all.
        api.write("meteograms.json", "{\"7\": [")
        assertFalse(download(7))

        // Neither failed download replaced or cleared the paths stored by the first one.
        assertEquals(before, runtimeDb.forecastDao.getStations().map { it.imagePath })
        assertTrue(storedImage(aladin).exists())
        assertEquals(CalbevexState(2, 0), repository.getLiveData(aladin.code).await())
    }
}
