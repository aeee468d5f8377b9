/*
 * Runs CalbevexViewModel and LocalityViewModel over the bundled localities loaded into an
 * in-memory database, with meteograms for locality 10 served by LocalApi and the device location
 * driven through the LocationManager shadow. These databases keep Room's own query executors, so
 * results arrive later on other threads and every check polls through eventually, which idles the
 * main looper between tries. locate grants the permission, simulates a GPS fix and observes the
 * location live data until it carries a location. The tests then cover picking the closest
 * locality, the request interval, the refresh timeout, favourites, the share list and picking on
 * the map.
 */
package app.widget.viewmodel

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.room.Room
import app.config.LocalityParser
import app.forecast.CalbevexRepository
import app.forecast.LocalApi
import app.location.LocationResult2 as LocationResult
import app.settings.SettingsStore
import eu.lansario.weather.R
import eu.lansario.weather.db.CalbevexDatabase
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import weather.chart.CalbevexType
import java.time.Duration

/** The meteogram screen's view models over the bundled localities and the local weather server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CalbevexViewModelTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = SettingsStore(app)
    private val calbevexDb = Room.inMemoryDatabaseBuilder(app, CalbevexDatabase::class.java).allowMainThreadQueries().build()
    private val runtimeDb = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java).allowMainThreadQueries().build()
    private val repository by lazy { CalbevexRepository(app, api.service, api.client, prefs, runtimeDb, calbevexDb) }
    private val viewModel by lazy { CalbevexViewModel(app, prefs, repository) }
    /**
     * The bundled locality the served meteograms belong to; it is named Kosice.
     */
    private val kosice = 10

    @Before
    fun data() {
        calbevexDb.calbevexDao().insertAll(LocalityParser.loadLocalities(app))
        val types = listOf(CalbevexType.CALBEVEX_ALADIN_3_DAYS, CalbevexType.CALBEVEX_ECMWF_10_DAYS)
        // Each type's file is named after its code and fetched from img/.
        api.write("meteograms.json", types.joinToString(",", "{\"$kosice\":[", "]}") {
            """{"typ":"${it.code}","fname":"${it.code}.png","dt":1600000000,"base_url":"/img/"}"""
        })
        types.forEach { api.image("img/${it.code}.png") }
    }

    /**
     * Up to 1000 tries 20 ms apart, about 20 seconds, returning the first non-null value.
     */
    private fun <T> eventually(value: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        fail("no value")
        // fail returns normally as far as Kotlin knows, so this throw ends the function without a
        // value.
        throw AssertionError()
    }

    /**
     * One instance kept in a field, so it can be removed and added again.
     */
    private val observer = Observer<LocationResult> {}
    private val manager by lazy { app.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    private fun locate(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
        })
        viewModel.getLocationLiveData().observeForever(observer)
        eventually { viewModel.getLocationLiveData().value?.location }
    }

    @Test
    fun theNearestLocalityWithin20KmIsSelectedAndItsMeteogramsDownloaded() {
        // A fix near Kosice, so it is the locality selected.
        locate(48.73, 21.25)
        viewModel.selectClosestLocation(false)

        assertEquals("Kosice", eventually { viewModel.getCurrentLocation().value?.takeIf { it.id == kosice } }.name)
        assertEquals(false, eventually { viewModel.getLoadingState().value })
        // The choice is saved in the settings and the locality's row is in the database.
        assertEquals(kosice, runBlocking { prefs.getSelectedCalbevexId() })
        assertNotNull(calbevexDb.calbevexDao().getItem(kosice))
        viewModel.getCalbevex(CalbevexType.CALBEVEX_ECMWF_10_DAYS.key).observeForever {}
        // The source type reported is the key string that getCalbevex was asked for.
        assertEquals("ecmwf_10_days", eventually { viewModel.getCalbevex("ecmwf_10_days").value }.source.type)
    }

    @Test
    fun noFixOrNoLocalityNearbyIsReported() {
        viewModel.selectClosestLocation(false)
        // No permission has been granted yet, so no fix can be obtained.
        assertEquals(R.string.error_unable_to_obtain_location, eventually { viewModel.getMessageEvents().value })

        locate(47.0, 15.0)
        viewModel.selectClosestLocation(false)
        // The first message may still be held, so it is skipped; no bundled locality is close
        // enough to 47.0, 15.0, which gives error_no_stations.
        assertEquals(R.string.error_no_stations, eventually { viewModel.getMessageEvents().value?.takeIf { it != R.string.error_unable_to_obtain_location } })
    }

    @Test
    fun eachNewRoundOfObservingSlowsTheLocationRequestsAfterItsFirstFix() {
        fun interval() = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).single().intervalMillis
        locate(48.73, 21.25)
        // Each round starts asking every 2 s and drops to every 60 s after the first fix; removing
        // and adding the observer starts a new round.
        repeat(2) {
            assertEquals(2_000L, interval())
            shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.7; longitude = 21.2 })
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(60_000L, interval())
            viewModel.getLocationLiveData().removeObserver(observer)
            viewModel.getLocationLiveData().observeForever(observer)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun aRefreshWaitingForAFixUpdatesAtTheTimeoutWhenTheLocationComesWithoutOne() {
        runBlocking { prefs.setSelectedCalbevexId(kosice) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // refresh(true) waits for a fix before updating; the sleep gives its background work time
        // to start.
        viewModel.refresh(true)
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // no fix is known: the location arrives empty while the 2 s timeout runs
        viewModel.getLocationLiveData().observeForever(observer)
        // Three seconds of main-looper time pass the 2 s timeout, so the update runs and loading
        // ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(false, eventually { viewModel.getLoadingState().value })
    }

    @Test
    fun theFavouriteFlagOfTheSelectedLocalityToggles() {
        viewModel.updateLocality(kosice)
        eventually { viewModel.getCurrentLocation().value?.takeIf { it.id == kosice } }

        viewModel.toggleLocationFavourite()
        assertEquals(true, eventually { viewModel.getFavouriteLocation().value }.favourite)
        // The flag is written to the locality's row as well.
        assertEquals(true, calbevexDb.calbevexDao().getItem(kosice)!!.flagged)
        viewModel.toggleLocationFavourite()
        // takeIf waits past the earlier true value until the toggle back shows.
        assertEquals(false, eventually { viewModel.getFavouriteLocation().value?.takeIf { !it.favourite } }.favourite)
    }

    @Test
    fun theSharedMeteogramsAreTheStoredOnesOfTheChosenTypesInTheirOrder() {
        viewModel.updateLocality(kosice)
        eventually { viewModel.getLoadingState().value }

        // All types are asked for in reverse order; only the two stored ones come back, in that
        // order.
        viewModel.setShareCalbevexTypes(CalbevexType.entries.reversed().map { it.key })
        assertEquals(listOf("ecmwf_10_days", "aladin_3_days"), eventually { viewModel.getShareableTypes().value }.map { it.type })
    }

    @Test
    fun aLocalityPickedOnTheMapIsReturnedByItsId() {
        val map = LocalityViewModel(repository)
        // The bundled list holds ten localities.
        assertEquals(10, eventually { map.getLocalities().value }.size)
        map.select("Kosice")
        assertEquals(kosice, eventually { map.localityResult().value })
    }
}
