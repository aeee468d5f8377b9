/*
 * Runs RadarViewModel over radar frames served by the LocalApi rule, through a RadarRepository
 * with its own in-memory RuntimeDatabase plus a separate in-memory user store for saved places.
 * The view model works off the main thread, so every check goes through the LiveData waitFor
 * extension, which observes, idles the main looper and polls. ids() first waits for a finished
 * load. Choices written through SettingsStore by one view model are read back by a second one
 * built over the same prefs, which is how the tests check that they persist.
 */
package app.widget.viewmodel

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.room.Room
import app.forecast.LocalApi
import app.forecast.RadarRepository
import app.geo.GeoPoint
import app.map.MapController2
import app.settings.SettingsStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.db.UserStoreDatabase
import kotlinx.coroutines.runBlocking
import model.UserLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import radar.MapTheme
import radar.RadarProduct
import radar.TimeStep

/** The radar map's view model over the local server: frames, animation, choices and saved places. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RadarViewModelTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = SettingsStore(app)
    private val userDb = Room.inMemoryDatabaseBuilder(app, UserStoreDatabase::class.java)
        .allowMainThreadQueries().build()
    /**
     * Built at first access inside a test, so it reads api.service and api.client after the rule
     * and data() have run.
     */
    private val repository by lazy {
        val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java).allowMainThreadQueries().build()
        RadarRepository(app, api.service, api.client, db, prefs)
    }

    @Before
    fun data() {
        // 30 frames a minute apart per product; the server answers newest first
        api.radar { 1600000000L + 60 * it }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the value passes, as the view model works on other threads. */
    private fun <T> LiveData<T>.waitFor(test: (T?) -> Boolean): T? {
        // An empty observer keeps the LiveData active, because LiveData built from Room or from
        // transformations only updates while it is observed.
        observeForever {}
        // Up to 1000 rounds with a 20 ms sleep each, so about 20 s before giving up.
        repeat(1000) {
            idle()
            if (test(value)) return value
            Thread.sleep(20)
        }
        throw AssertionError("no such value, last: $value")
    }

    /** The file names of the frames once a load has stored and downloaded them. */
    private fun RadarViewModel.ids(): List<String?> {
        getLoadSucceeded().waitFor { it == true }
        // The !! holds once the load has succeeded, since the frames are stored by then.
        return getRadarEntities().value!!.map { it.fileName }
    }

    @Test
    fun framesAndTimeStepsComeFromTheResponse() {
        val vm = RadarViewModel(app, prefs, repository, userDb)
        // 4 frames, every 2nd: the stored defaults
        assertEquals(listOf("c29.png", "c27.png", "c25.png", "c23.png"), vm.ids())
        // Frame 29 is the newest: 1600000000 + 60 * 29 = 1600001740 s, so that frame is the one
        // shown first.
        assertEquals(1600000000L + 60 * 29, vm.getRadarImageLive().waitFor { it != null }!!.timestamp.time / 1000)

        vm.setFrameLimit(TimeStep.FRAME_INTERVAL_15MIN.minutes)
        // getLoadSucceeded is still true from the first load, so ids() alone could return the old
        // list; this first waits for the second frame to become c26.
        vm.getRadarEntities().waitFor { it?.getOrNull(1)?.fileName == "c26.png" }
        // A 15-minute step takes every 3rd frame (29, 26, 23, 20) and stores 3 as the frame size.
        assertEquals(listOf("c29.png", "c26.png", "c23.png", "c20.png"), vm.ids())
        assertEquals(3, runBlocking { prefs.getFrameSize() })
        assertEquals(3, vm.getOpacity().waitFor { it == 3 })
    }

    @Test
    fun animationStepsBackAndWrapsAndAStepShowsItsFrame() {
        val vm = RadarViewModel(app, prefs, repository, userDb)
        vm.ids()
        val entities = vm.getRadarEntities().value!!
        vm.setFrameCount(200)
        vm.getDuration().waitFor { it == 200 }

        val seen = mutableListOf<Int?>()
        // Records a step only when it differs from the last one, so a step held across several
        // idles appears once.
        vm.getSelectedStep().observeForever { if (seen.lastOrNull() != it) seen.add(it) }
        vm.toggleAnimation()
        vm.getThemeIconState().waitFor { it == true }
        // Idles until six distinct steps are seen, or for at most 500 rounds of 10 ms.
        repeat(500) { if (seen.size < 6) { idle(); Thread.sleep(10) } }
        vm.toggleAnimation()
        // With four frames the animation starts at 0 and counts down, wrapping from 0 to 3, the
        // last index.
        assertEquals(listOf(0, 3, 2, 1, 0, 3), seen.take(6))
        vm.getThemeIconState().waitFor { it == false }

        vm.setCurrentFrame(2)
        vm.getRadarImageLive().waitFor { it?.timestamp == entities[2].timestamp }
    }

    @Test
    fun productAndLayerChoicesAreStoredAndRestored() {
        val vm = RadarViewModel(app, prefs, repository, userDb)
        vm.ids()
        assertNull(vm.getRadarImageLive().waitFor { it != null }!!.overlay)
        vm.toggleLightning()
        vm.getSystemDarkLive().waitFor { it == true }
        vm.setMapType(MapTheme.MAP_LIGHT)
        vm.setProductType(RadarProduct.PRODUCT_CMAX)
        // Choosing the CMAX product reloads the frames under other file names, the newest being
        // m29.png.
        vm.getRadarEntities().waitFor { it?.firstOrNull()?.fileName == "m29.png" }

        // Built over the same prefs and databases, it restores the product, the lightning and map
        // choices and, with lightning on, each frame's overlay file.
        val again = RadarViewModel(app, prefs, repository, userDb)
        assertEquals(RadarProduct.PRODUCT_CMAX, again.getProduct().waitFor { it != null })
        assertEquals(true, again.getSystemDarkLive().waitFor { it != null })
        assertEquals(MapTheme.MAP_LIGHT, again.getMapTheme().waitFor { it != null })
        assertEquals("l29.png", again.getRadarEntities().value!!.first().overlayFileName)
        assertNotNull(again.getRadarImageLive().waitFor { it?.overlay != null })
    }

    @Test
    fun aLongPressedPointIsSavedListedAndShownOnTheMap() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // MapController2 attaches its map fragment into this container, which carries the R.id.map
        // id.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.map })
        val controller = MapController2(activity)
        var ready = false
        controller.attachMap(activity.findViewById(R.id.map), activity.supportFragmentManager, "map") { ready = true }
        var pressed: GeoPoint? = null
        controller.setLongClickListener { pressed = it }
        var tapped: UserLocation? = null
        controller.setRemoveListener { tapped = it }
        idle()
        lateinit var map: GoogleMap
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        idle()
        assertEquals(true, ready)

        map.longPress(LatLng(48.15, 17.11))
        // The long press handed its point to the listener; saving it in the user store is what
        // makes the view model list it as a marker.
        StationEditorViewModel(userDb).saveStation("Home", pressed!!)
        val vm = RadarViewModel(app, prefs, repository, userDb)
        val saved = vm.getMarkers().waitFor { !it.isNullOrEmpty() }!!
        assertEquals(listOf("Home" to GeoPoint(48.15, 17.11)), saved.map { it.name to it.point })

        controller.updateMarkers(saved)
        val marker = map.getMarkers().single { it.title == "Home" }
        // Tapping the marker and then its info window passes the saved place to the remove
        // listener.
        map.tapMarker(marker)
        map.tapInfoWindow()
        assertEquals(saved[0].id, tapped!!.id)
    }
}
