/*
 * Checks the pictures the widgets show. composeMaskedBitmap is fed banded images whose blue value
 * numbers each band, so every output row shows which source row it came from.
 * LocationMarkerRenderer must mark the map centre and crop only wide images. CalbevexImageLoader
 * must choose a locality from the device position. shownColour runs the loader on a worker thread
 * while the main looper idles, then decodes the stored file.
 */
package widget.calbevex

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.room.Room
import app.config.FetchResult
import app.config.LocationMarkerRenderer
import app.config.MapTiles
import app.forecast.LocalApi
import app.geo.GeoPoint
import app.model.Locality
import app.settings.SettingsStore
import app.widget2.CalbevexImageLoader
import eu.lansario.weather.AppHost
import eu.lansario.weather.db.CalbevexDatabase
import kotlinx.coroutines.runBlocking
import model.Meteogram2
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import weather.chart.CalbevexType
import java.io.File
import java.io.FileOutputStream
import kotlin.concurrent.thread

/** The meteogram widget's image: the rows the user chose, the locality it shows; the radar widget's marker and crop. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WidgetImagesTest {
    @get:Rule val api = LocalApi()
    private val app: Application = AppHost.application()

    /** A 780 x 620 image whose bands of [height] px from [top] have the colours 1, 2, 3 ... */
    private fun banded(top: Int, height: Int): Bitmap = Bitmap.createBitmap(780, 620, Bitmap.Config.ARGB_8888).apply {
        // Above top the blue value is 200. Below it the value is 1 + (y - top) / height, so
        // banded(10, 100) gives 1 at y 59 and 2 at y 159.
        for (y in 0 until 620) for (x in 0 until 780) setPixel(x, y, Color.rgb(0, 0, if (y < top) 200 else 1 + (y - top) / height))
    }

    private fun Bitmap.band(y: Int) = Color.blue(getPixel(10, y))

    @Test
    fun theImageKeepsTheTopBandAndTheChosenRowsInOrder() {
        val mask = arrayOf(true, false, true, false, false, true)
        // frame cut off: the band above the first row, then rows of 100 px with half of each gap
        val aladin = CalbevexCache.composeMaskedBitmap(banded(10, 100), mask, false, CalbevexType.CALBEVEX_ALADIN_3_DAYS)!!
        // Three flags are set, giving 9 px of the top band plus three 100 px rows. The width is
        // 778, or 518 when the third argument is true.
        assertEquals(9 + 3 * 100, aladin.height)
        assertEquals(778, aladin.width)
        // y 5 is the top band (200). The rows come from flags 0, 2 and 5, so their midpoints read
        // the bands 1, 3 and 6.
        assertEquals(listOf(200, 1, 3, 6), listOf(5, 9 + 50, 109 + 50, 209 + 50).map { aladin.band(it) })
        assertEquals(518, CalbevexCache.composeMaskedBitmap(banded(10, 100), mask, true, CalbevexType.CALBEVEX_ALADIN_3_DAYS)!!.width)

        // ALAEF: seven rows; the third flag stands for rows 4 to 6, the fifth moves up to row 3
        val alaef = CalbevexCache.composeMaskedBitmap(banded(20, 80), arrayOf(false, true, false, true, true), false,
            CalbevexType.CALBEVEX_ALAEF_3_DAYS)!!
        // Height 20 + 3 * 80. The flags give row 2 first, then row 3 from the fifth flag moved up,
        // then row 7 from the third flag.
        assertEquals(20 + 3 * 80, alaef.height)
        assertEquals(listOf(2, 3, 7), listOf(41, 121, 201).map { alaef.band(it) })
    }

    @Test
    fun theRadarImageIsMarkedAtTheDeviceAndCroppedOnlyWhenLarge() {
        val image = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)
        val bounds = MapTiles.getMapBounds()
        val centre = Location("").apply {
            latitude = (bounds.northEast.latitude + bounds.southWest.latitude) / 2
            longitude = (bounds.northEast.longitude + bounds.southWest.longitude) / 2
        }
        val marked = LocationMarkerRenderer.drawLocationMarker(centre, image)
        // The centre of the map bounds falls on the image centre (400, 200), which turns red. A
        // location at latitude 10 leaves that pixel 0.
        assertEquals(Color.RED, marked.getPixel(400, 200))
        assertEquals(0, LocationMarkerRenderer.drawLocationMarker(Location("").apply { latitude = 10.0 }, image).getPixel(400, 200))

        val cropped = LocationMarkerRenderer.cropCalbevex(marked)
        // 800 x 400 becomes 510 x 280, and the marker moves from (400, 200) to (190, 90), so the
        // crop starts at (210, 110). An image 700 px wide comes back equal to the input.
        assertEquals(listOf(510, 280), listOf(cropped.width, cropped.height))
        assertEquals(Color.RED, cropped.getPixel(400 - 210, 200 - 110))
        val small = Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)
        assertEquals(small, LocationMarkerRenderer.cropCalbevex(small))
    }

    @Test
    fun theWidgetShowsTheNearestLocalityWithin20KmElseTheDefaultOne() {
        val db = Room.inMemoryDatabaseBuilder(app, CalbevexDatabase::class.java).allowMainThreadQueries().build()
        db.calbevexDao().insertAll(listOf(locality(7, 48.15, 17.11), locality(8, 48.72, 21.26)))
        val type = CalbevexType.CALBEVEX_ALADIN_3_DAYS.code
        // Builds {"1":[...],"8":[...]}: one meteogram entry per locality id, each naming its own
        // file under /mgram/.
        api.write("meteograms.json", listOf(1, 8).joinToString(",", "{", "}") {
            """"$it":[{"typ":"$type","fname":"m$it.png","dt":1600000000,"base_url":"/mgram/"}]"""
        })
        // locality 8's image is red, the default locality's (1) green
        File(api.root, "mgram").mkdirs()
        for ((id, colour) in listOf(1 to Color.GREEN, 8 to Color.RED)) {
            FileOutputStream(File(api.root, "mgram/m$id.png")).use {
                Bitmap.createBitmap(780, 620, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val settings = Meteogram2().apply {
            widgetId = 3; calbevexType = type; useCurrentLocation = true; firstDisplayOption = true
        }

        // Device about 5 km from locality 8 gives its red image. With no locality within 20 km,
        // the default locality 1 gives green.
        assertEquals(Color.RED, shownColour(db, settings, 48.70, 21.20))  // about 5 km from locality 8
        assertEquals(Color.GREEN, shownColour(db, settings, 50.5, 15.0))   // none within 20 km
    }

    private fun locality(id: Int, lat: Double, lng: Double) = Locality().apply { this.id = id; name = "L$id"; point = GeoPoint(lat, lng) }

    /** Runs the loader with the device at the given place and returns the colour of the stored image's first row. */
    private fun shownColour(db: CalbevexDatabase, settings: Meteogram2, lat: Double, lng: Double): Int {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        var result: FetchResult? = null
        // the location arrives on the main thread, so the loader runs on another one
        val worker = thread { result = runBlocking { CalbevexImageLoader(app, api.service, api.client, db, SettingsStore(app), settings).refreshWidget() } }
        while (worker.isAlive) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FetchResult.RESULT_OK, result)
        // The stored file is named by settings.fileName, which must be set after the refresh. Its
        // pixel at (10, 20) gives the colour of the first row.
        return CalbevexCache.calbevexFile(app, settings.fileName!!).inputStream().use { BitmapFactory.decodeStream(it) }.getPixel(10, 20)
    }
}
