/*
 * Places widgets on the shadow AppWidgetManager and waits until their first update has queued a
 * job. It then drives the providers, the settings activity and the radar updater against files
 * served by the LocalApi rule. Database calls go through io, which keeps them off the main thread.
 * Location lookups run in offMain, which keeps the main looper turning while a worker thread waits
 * on it. Whether a fetch was queued is read from the JobScheduler's pending jobs, and the
 * JobIntentService enqueuer map is cleared before each test.
 */
package eu.lansario.weather.widgets

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.room.Room
import app.config.FetchResult
import app.forecast.LocalApi
import app.forecast.RadarRepository
import app.forecast.waitFor
import app.geo.GeoPoint
import app.settings.SettingsStore
import app.weather.model.CurrentWeatherEntity
import app.weather.model.ForecastData
import app.widget.WidgetDataHelper
import app.widget2.RadarWidgetUpdater
import eu.lansario.weather.AppHost
import eu.lansario.weather.R
import eu.lansario.weather.configuration.CurrentWeatherWidgetConfigurationActivity
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.WidgetConfig
import model.WidgetLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import radar.RadarProduct
import widget.calbevex.CalbevexCache
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import kotlin.concurrent.thread

/** The rules of the widgets: when the radar widget may fetch, restored ids, which station a widget shows, the radar tint, what a settings screen returns and stores. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WidgetRulesTest {
    /**
     * Files written with api.write under api.root are served by api.service and api.client, which
     * the updaters under test use.
     */
    @get:Rule val api = LocalApi()
    private val app = AppHost.application<Application>()
    private val widgets = AppWidgetManager.getInstance(app)
    /**
     * A pending job here is the sign that a provider queued a fetch.
     */
    private val jobs = app.getSystemService(JobScheduler::class.java)

    @Before
    fun freshJobQueue() {
        // JobIntentService keeps the job scheduler of the first application it met
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").clear()
    }

    /** Runs [block] on another thread while the main looper runs, as the location lookup needs. */
    private fun <T> offMain(block: () -> T): T {
        // The worker stores its result and the caller reads it only after the thread has ended. A
        // block that returns null fails at the !!.
        var result: T? = null
        val worker = thread { result = block() }
        // Idling the main looper until the worker ends runs the callbacks the worker waits for.
        // Without this loop the worker would block forever.
        while (worker.isAlive) shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    /** The app's databases answer off the main thread only. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Places a widget: the host sends it its first update, which stores its settings row and queues a fetch. */
    private fun <P : AppWidgetProvider> place(provider: Class<P>, layout: Int): Pair<P, Int> {
        // createWidget makes the host send the provider its first update. Waiting for a pending
        // job shows that update has finished storing its row and queueing its fetch.
        val id = shadowOf(widgets).createWidget(provider, layout)
        waitFor { jobs.allPendingJobs.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        return shadowOf(widgets).getAppWidgetProviderFor(id) as P to id
    }

    /**
     * commit writes synchronously, so the next update already reads the new setting.
     */
    private fun allowMetered(allowed: Boolean) = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(app.getString(R.string.settings_allow_metered_key), allowed).commit()

    /**
     * The shadow's active network decides whether the widget sees a mobile connection or a Wi-Fi
     * one.
     */
    private fun onNetwork(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    @Test
    fun onAMeteredNetworkTheRadarWidgetFetchesOnlyWhenTheUserAllowsIt() {
        val (provider, id) = place(WidgetRadarProvider::class.java, R.layout.widget_radar)
        // The config row stored on placement carries the placed widget's id.
        assertEquals(id, io { provider.db.widgetConfigDao().getConfig(id).widgetId })
        fun update(): Boolean {
            // Cancelling all jobs first means any pending job afterwards comes from this onUpdate
            // alone. The negative case depends on waitFor(1000) returning without a job appearing.
            jobs.cancelAll()
            provider.onUpdate(app, widgets, intArrayOf(id))
            waitFor(1000) { jobs.allPendingJobs.isNotEmpty() }
            return jobs.allPendingJobs.isNotEmpty()
        }
        // Expected: mobile without permission queues nothing, mobile with permission queues a
        // fetch, and Wi-Fi queues a fetch even with the permission off.
        onNetwork(ConnectivityManager.TYPE_MOBILE)
        allowMetered(false)
        assertEquals(false, update())
        allowMetered(true)
        assertEquals(true, update())
        allowMetered(false)
        onNetwork(ConnectivityManager.TYPE_WIFI)
        assertEquals(true, update())
    }

    @Test
    fun restoredWidgetsKeepTheirRowsUnderTheNewIdsAndDeletedOnesLoseThem() {
        val (provider, _) = place(WidgetRadarProvider::class.java, R.layout.widget_radar)
        val dao = provider.db.widgetConfigDao()
        // Rows for the old ids 7 and 8 are saved directly, through io.
        io { listOf(7, 8).forEach { WidgetDataHelper.saveConfig(provider.db, WidgetConfig().apply { widgetId = it }) } }

        // The restore maps 7 to 17 and 8 to 18 and completes asynchronously, so the test waits for
        // row 18. Afterwards 7 and 8 have no rows and 17 and 18 have theirs.
        provider.onRestored(app, intArrayOf(7, 8), intArrayOf(17, 18))
        waitFor { io { dao.getConfig(18) } != null }
        assertEquals(listOf(null, null, 17, 18), io { listOf(7, 8, 17, 18).map { dao.getConfig(it)?.widgetId } })

        // Deleting widget 17 removes its row and leaves 18 in place.
        provider.onDeleted(app, intArrayOf(17))
        waitFor { io { dao.getConfig(17) } == null }
        assertEquals(listOf(null, 18), io { listOf(17, 18).map { dao.getConfig(it)?.widgetId } })
    }

    @Test
    fun theCurrentWeatherWidgetShowsTheNearestStationWhenAskedAndItsOwnOtherwise() {
        // Two stations: Bratislava at 48.17, 17.1 and Poprad at 49.07, 20.24. The device below, at
        // 49.0, 20.3, lies much nearer to Poprad.
        val (provider, id) = place(WidgetCurrentWeatherProvider::class.java, R.layout.weather_appwidget)
        val stations = listOf(ForecastData(stationId = "11816", stationName = "Bratislava", geoPoint = GeoPoint(48.17, 17.1)),
            ForecastData(stationId = "11934", stationName = "Poprad", geoPoint = GeoPoint(49.07, 20.24)))
        val weather = stations.map { CurrentWeatherEntity(stationId = it.stationId, timestamp = Date(), temperature = 5f,
            windDirection = null, windSpeed = 0, precipitation = 0f, pressure = null, temperatureB = 0f, humidity = 50f,
            fx = null, fm = null, synopN = null, synopWw = null, icon = null) }
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 49.0; longitude = 20.3; time = System.currentTimeMillis() })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        // Saves the widget's location row with its own station 11816 and the given nearest flag,
        // renders the current weather, and reads the station name from the widget's view. It runs
        // in offMain because rendering touches the database and the location lookup.
        fun shown(nearest: Boolean): CharSequence = offMain {
            WidgetDataHelper.saveLocation(provider.db, WidgetLocation().apply { widgetId = id; stationId = "11816"; isClosestStation = nearest })
            WidgetCurrentWeatherProvider.renderCurrentWeather(provider.db, app,
                WidgetDataHelper.buildCurrentWeather(1L, weather, stations)!!, true, id)
            shadowOf(widgets).getViewFor(id).findViewById<TextView>(R.id.station_name).text
        }
        // Nearest asked gives Poprad; nearest not asked gives the widget's own Bratislava. With
        // the location permission denied, asking for the nearest station also falls back to
        // Bratislava.
        assertEquals("Poprad", shown(true))
        assertEquals("Bratislava", shown(false))
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("Bratislava", shown(true))
        // a refresh-icon push keeps the shown weather, also when the home screen rebuilds the widget
        offMain { WidgetCurrentWeatherProvider.showRefreshIcon(app, provider.db, true, id) }
        // After a refresh-icon update the view is rebuilt as if the phone were rotated. The
        // temperature must still read "5.0°", from the 5f stored for each station.
        shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(id)
        assertEquals("5.0°", shadowOf(widgets).getViewFor(id).findViewById<TextView>(R.id.temperature).text.toString())
    }

    @Test
    fun theRadarFrameLosesItsBackgroundColoursAndKeepsItsTime() {
        val (_, id) = place(WidgetRadarProvider::class.java, R.layout.widget_radar)
        val prefs = SettingsStore(app)
        val runtimeDb = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java).allowMainThreadQueries().build()
        // radar.json lists one frame of the CAPPI 2 km product, with time 1599999960 in seconds
        // and image f.png under base_url /radar/, which is served from api.root.
        api.write("radar.json", """[{"product":"${RadarProduct.PRODUCT_CAPPI_2KM.code}","base_url":"/radar/","frames":[{"id":"f.png","dt":1599999960}]}]""")
        File(api.root, "radar").mkdirs()
        FileOutputStream(File(api.root, "radar/f.png")).use {
            // A 200 x 100 image filled with one background colour, with a single blue pixel at
            // (150, 50) that stands for radar echo.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply {
                eraseColor(-1644826)
                setPixel(150, 50, Color.BLUE)
            }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val updater = RadarWidgetUpdater(app, prefs, RadarRepository(app, api.service, api.client, runtimeDb, prefs))

        // The refresh must report RESULT_OK. It runs in offMain under runBlocking, because the
        // fetch blocks and may post to the main looper.
        assertEquals(FetchResult.RESULT_OK, offMain { runBlocking { updater.refreshRadar(WidgetConfig().apply { widgetId = id }) } })
        val snapshot = runBlocking { CalbevexCache.loadSnapshot(app, prefs) }!!
        // the palette covers the top left corner; elsewhere the background colour is gone
        assertEquals(0, Color.alpha(snapshot.getImage().getPixel(100, 80)))
        assertEquals(Color.BLUE, snapshot.getImage().getPixel(150, 50))
        assertEquals(1599999960000L, snapshot.getDateTime().time)
    }

    @Test
    fun theSettingsScreenReturnsItsWidgetAndStoresWhatItShowsOnLeaving() {
        // Two stations and one observation, for 11816, are served so that the settings screen can
        // fill its station list.
        api.write("stations.json", """[{"station_id":"11816","station_name":"Bratislava","gps_lat":48.17,"gps_lon":17.1},
            {"station_id":"11934","station_name":"Poprad","gps_lat":49.07,"gps_lon":20.24}]""")
        api.write("observations.json", """[{"station_id":"11816","dt":1600000000,"ttt":10,"icon_id":1}]""")
        val (provider, id) = place(WidgetCurrentWeatherProvider::class.java, R.layout.weather_appwidget)
        // Placement stores the widget's location row asynchronously; the screen is opened only
        // after that row exists.
        waitFor { io { provider.db.widgetLocationDao().getByWidgetId(id) } != null }
        // Started without EXTRA_APPWIDGET_ID, the configuration activity fails with
        // IllegalArgumentException during setup.
        assertThrows(IllegalArgumentException::class.java) {
            Robolectric.buildActivity(CurrentWeatherWidgetConfigurationActivity::class.java).setup()
        }

        val screen = Robolectric.buildActivity(CurrentWeatherWidgetConfigurationActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup()
        val settings = screen.get().supportFragmentManager.findFragmentByTag("fragment_settings") as PreferenceFragmentCompat
        val station = settings.findPreference<ListPreference>(app.getString(R.string.current_weather_widget_station_id_preference_name))!!
        // The list loads its two entries from stations.json and its current value asynchronously,
        // so both are waited for before the value is changed to Poprad.
        waitFor { station.entryValues?.size == 2 && station.value != null }
        station.value = "11934"
        // Pressing home finishes the screen with RESULT_OK and returns the widget id in the result
        // intent.
        screen.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).resultCode)
        assertEquals(id, shadowOf(screen.get()).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        // Jobs are cancelled before destroy, so the one pending job afterwards comes from leaving
        // the screen, which also stores station 11934.
        jobs.cancelAll()
        screen.destroy()
        waitFor { io { provider.db.widgetLocationDao().getByWidgetId(id) }?.stationId == "11934" && jobs.allPendingJobs.isNotEmpty() }
        assertEquals("11934", io { provider.db.widgetLocationDao().getByWidgetId(id) }?.stationId)
        assertEquals(1, jobs.allPendingJobs.size)
    }
}
