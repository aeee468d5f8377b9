/*
 * Runs RadarRepository.refreshRadar for one product against radar.json served by LocalApi and
 * checks the frame rows, their cached images and the widget metadata. Thirty frames a minute apart
 * are written, each with its image under radar/cappi/, and the first test expects six frames five
 * apart, newest first. When the list itself cannot be fetched or parsed, refreshRadar throws and
 * fetchWidgetMetaData returns null, and the stored frames stay as they were.
 */
package app.forecast

import android.app.Application
import android.net.Uri
import androidx.room.Room
import app.settings.SettingsStore
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import radar.RadarProduct
import java.io.File

/** Radar frames fetched through the local server into the image cache and the runtime database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RadarRepositoryTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val repository by lazy { RadarRepository(app, api.service, api.client, db, SettingsStore(app)) }

    @Before
    fun data() {
        // 30 frames a minute apart, written oldest first; the server answers newest first
        val frames = (0 until 30).joinToString(",") { """{"id":"f$it.png","dt":${1600000000 + 60 * it}}""" }
        // A second product with one frame is listed first, so the refresh has to pick its product
        // by code.
        api.write("radar.json", """[{"product":"data.cmax","base_url":"/radar/cmax/","frames":[{"id":"x.png","dt":1600000000}]},
            {"product":"${RadarProduct.PRODUCT_CAPPI_2KM.code}","base_url":"/radar/cappi/","frames":[$frames]}]""")
        (0 until 30).forEach { api.image("radar/cappi/f$it.png") }
    }

    /**
     * With 30 frames, counting back from f29 in steps of 5 six times gives f29, f24, f19, f14, f9
     * and f4.
     */
    private fun refresh() = runBlocking { repository.refreshRadar(RadarProduct.PRODUCT_CAPPI_2KM, 6, 5) }

    @Test
    fun refreshStoresEveryFifthFrameNewestFirstWithItsImage() {
        assertTrue(refresh())

        val frames = repository.getRangeFiles().await()!!
        assertEquals(listOf(29, 24, 19, 14, 9, 4).map { "f$it.png" }, frames.map { it.fileName })
        // localPath is a URI string; its path leads to the cached copy of the served image.
        frames.forEach { assertArrayEquals(LocalApi.PNG, File(Uri.parse(it.localPath).path!!).readBytes()) }
        assertEquals("f29.png", repository.fetchWidgetMetaData(RadarProduct.PRODUCT_CAPPI_2KM)!!.radarFrames!![0].id)
    }

    @Test
    fun aFrameImageTheServerDoesNotHaveFailsTheRefreshAndStaysUnloaded() {
        // f19 is among the six chosen frames, so its download fails while its row is still
        // written.
        api.remove("radar/cappi/f19.png")
        assertFalse(refresh())
        assertNull(db.textForecastDao.getAll().single { it.fileName == "f19.png" }.localPath)
    }

    @Test
    fun anHttpErrorOrMalformedBodyKeepsTheStoredFrames() {
        refresh()
        val stored = db.textForecastDao.getAll().map { it.localPath }

        api.remove("radar.json")
        // With radar.json gone the server answers with an error; fetchWidgetMetaData reports it as
        // null, refreshRadar by throwing.
        assertNull(repository.fetchWidgetMetaData(RadarProduct.PRODUCT_CAPPI_2KM))
        assertThrows(Exception::class.java) { refresh() } // RadarViewModel catches it
        api.write("radar.json", "[{\"product\": ")
        assertNull(repository.fetchWidgetMetaData(RadarProduct.PRODUCT_CAPPI_2KM))
        assertThrows(Exception::class.java) { refresh() } // RadarViewModel catches it

        assertEquals(stored, db.textForecastDao.getAll().map { it.localPath })
    }
}
