/*
 * Robolectric tests of the precipitation features, run against the LocalApi rule, a local server
 * whose responses are written and removed by file name. The first test builds three
 * PrecipitationViewModel instances in turn over the same SettingsStore and in-memory Room
 * databases, so the update time and stations stored by one are what the next one sees. The second
 * test hands fetched stations to WeatherMapController2 once for each spinner window and reads the
 * markers back from its cluster manager. The third test hosts PrecipitationHistoryFragment in
 * Host, whose hand-built component injects the view model factory, then checks the bar chart, the
 * popup and the refresh and error paths. restore undoes the time zone change and closes both
 * databases after each test.
 */
package app.calbevex

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.room.Room
import app.config.TemperatureInfoWindow
import app.forecast.LocalApi
import app.forecast.waitFor
import app.map.MarkerItem
import app.map.WeatherMapController2
import app.settings.SettingsStore
import app.widget.viewmodel.PrecipitationHistoryViewModel
import app.widget.viewmodel.PrecipitationViewModel
import com.github.mikephil.charting.charts.BarChart
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.db.UserStoreDatabase
import eu.lansario.weather.utils.PrecipitationData
import fragmentinjectors.BaseFragmentInjector
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.util.ReflectionHelpers
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** The precipitation map's data (fetched once an hour, one entry a station) and a station's history chart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrecipitationRulesTest {
    /**
     * Writing a file gives the matching request a body; removing it makes that request fail, which
     * is how the failure paths below are reached.
     */
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = SettingsStore(app)
    /**
     * allowMainThreadQueries lets Room run on the test thread; JUnit 4 builds a new test instance
     * for each test, so each test starts with empty databases.
     */
    private val runtimeDb = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java).allowMainThreadQueries().build()
    private val userDb = Room.inMemoryDatabaseBuilder(app, UserStoreDatabase::class.java).allowMainThreadQueries().build()
    private val zone = TimeZone.getDefault()

    /**
     * The history test sets the JVM-wide default zone to UTC; without this reset it would leak
     * into later tests.
     */
    @After
    fun restore() {
        TimeZone.setDefault(zone)
        runtimeDb.close()
        userDb.close()
    }

    /**
     * Only the id, name, RR1H and RR24H vary. RR3H is always null, RR6H 1.0 and RR12H 2.0, so the
     * window test can check a missing value and fixed values alike.
     */
    private fun station(id: String, name: String, rr1h: Double, rr24h: Double) =
        """{"type":"Feature","id":"$id","properties":{"name":"$name","dt":1710115200,"RR1H":$rr1h,"RR3H":null,"RR6H":1.0,"RR12H":2.0,"RR24H":$rr24h},
            "geometry":{"type":"Point","coordinates":[17.1,48.1]}}"""

    /**
     * The observer is attached before refreshIfDue so no post is missed. The wait needs at least
     * one value and loading not true (null counts as done), and the last value seen is returned.
     */
    private fun refreshed(vm: PrecipitationViewModel): PrecipitationData? {
        val seen = mutableListOf<PrecipitationData?>()
        vm.precipitationData.observeForever { seen += it }
        vm.refreshIfDue()
        assertTrue(waitFor { seen.isNotEmpty() && vm.loading.value != true })
        return seen.last()
    }

    @Test
    fun stationsAreFetchedOnceAnHourOneEntryAStationAndServedFromTheStoreMeanwhile() {
        // Id "1" comes twice with different names and values; the expected list keeps only its
        // first entry, "Hurbanovo" with 12.5.
        api.write("precipitation.json", """{"features":[${station("1", "Hurbanovo", 0.5, 12.5)},
            ${station("1", "Hurbanovo again", 9.0, 9.0)},${station("2", "Poprad", 0.0, 3.0)}]}""")
        val fetched = refreshed(PrecipitationViewModel(prefs, runtimeDb, userDb, api.service))!!
        // The sums compare as Float, so the model holds rr24h as a Float.
        assertEquals(listOf("Hurbanovo" to 12.5f, "Poprad" to 3.0f), fetched.stationData.map { it.properties.name to it.properties.rr24h })
        val stamped = runBlocking { prefs.getPrecipitationUpdateTime() }
        // The update time is stored in milliseconds and must be set at the fetch, less than a
        // minute ago.
        assertTrue(System.currentTimeMillis() - stamped < 60_000)

        // within the same hour the stored stations answer; the server is not asked
        api.remove("precipitation.json")
        // With the file removed, a new view model can only get these values from the database; 0.5
        // rather than 9.0 shows the duplicate was never stored.
        val cached = refreshed(PrecipitationViewModel(prefs, runtimeDb, userDb, api.service))!!
        assertEquals(listOf("1" to 0.5f, "2" to 0.0f), cached.stationData.map { it.id to it.properties.rr1h })
        // A null RR3H is kept as null through the store, not turned into 0.
        assertNull(cached.stationData[0].properties.rr3h)

        // an hour later it fetches again; a failed fetch posts no data (the retry snackbar)
        runBlocking { prefs.setPrecipitationUpdateTime(stamped - TimeUnit.HOURS.toMillis(1)) }
        assertNull(refreshed(PrecipitationViewModel(prefs, runtimeDb, userDb, api.service)))
    }

    @Test
    fun eachStationShowsTheSumOfTheChosenWindowAndItsInfoWindowOpensItsHistory() {
        api.write("precipitation.json", """{"features":[${station("1", "Hurbanovo", 0.5, 12.5)},${station("2", "Poprad", 0.0, 3.0)}]}""")
        // The stations are fetched straight from the service, bypassing any view model.
        val stations = runBlocking { api.service.fetchPrecipitation() }.stationData
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.map_container })
        val controller = WeatherMapController2(activity)
        // The map fragment is added into the container under tag "map"; the container's id is what
        // findFragmentById looks up below.
        controller.initMapFragment(activity.findViewById(R.id.map_container), activity.supportFragmentManager, "map") {}
        var opened: String? = null
        controller.setLocalitySelectedListener { opened = it }
        // The condition never holds, so waitFor runs out its 200 limit, giving the map time to be
        // ready.
        waitFor(200) { false }
        lateinit var map: GoogleMap
        (activity.supportFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment).getMapAsync { map = it }
        // The items are read fresh on each call through reflection, so they reflect the latest
        // showStations.
        val items = { ReflectionHelpers.getField<Set<MarkerItem>>(ReflectionHelpers.getField(controller, "clusterManager"), "items") }

        // the spinner's windows; a station without a value for the window shows 0
        val windows = app.resources.getIntArray(R.array.precipitation_hour_lengths).toList()
        assertEquals(listOf(1, 3, 6, 12, 24), windows)
        // One inner list per window, Hurbanovo then Poprad. For 3 h both are 0.0 because RR3H is
        // null; for 24 h they are 12.5 and 3.0. Matching these lists relies on the items set
        // iterating in station order.
        val expected = listOf(listOf(0.5, 0.0), listOf(0.0, 0.0), listOf(1.0, 1.0), listOf(2.0, 2.0), listOf(12.5, 3.0))
        assertEquals(expected, windows.map { hours -> controller.showStations(stations, hours); items().map { it.value } })

        waitFor(200) { false }
        // After the loop the 24-hour window is shown, and exactly one marker carries this title.
        val hurbanovo = map.getMarkers().single { it.title == "Hurbanovo" }
        map.tapMarker(hurbanovo)
        map.tapInfoWindow()
        // Tapping the info window passes the station's id, not its name, to the listener.
        assertEquals("1", opened)
    }

    /** Builds the history fragment's view model as the app's component does. */
    class Host : AppCompatActivity(), GeneratedComponentManager<Any> {
        lateinit var factory: PrecipitationHistoryViewModel.Factory
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, because AppCompatActivity needs an AppCompat
            // theme while it creates its views.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun generatedComponent(): Any = object : GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
            override fun fragmentComponentBuilder() = object : FragmentComponentBuilder {
                // The same builder is returned for every fragment, and the fragment argument is
                // ignored.
                override fun fragment(fragment: Fragment) = this
                override fun build(): FragmentComponent = object : FragmentComponent, BaseFragmentInjector {
                    // Any BaseFragment other than PrecipitationHistoryFragment fails this cast.
                    override fun injectBaseFragment(fragment: BaseFragment) {
                        (fragment as PrecipitationHistoryFragment).precipitationHistoryViewModelFactory = factory
                    }
                }
            }
        }
    }

    @Test
    fun historyBarsAreTheHourlySumsWithMidnightLinesAndThePopupShowsTheValue() {
        // 1710115200 is a multiple of 86400, so in UTC it is the only midnight among the four
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val hours = listOf(1710108000L, 1710111600L, 1710115200L, 1710118800L) // 22:00 to 01:00 UTC
        val values = listOf(0.0, 2.5, 0.4, 1.0)
        // The station object opens its "data" array; each response below closes it with "]}]".
        val station = """{"station":{"base_id":"b","typ":"z","station_id":"11","name":"Hurbanovo",
            "region":"r","povodie_id":"p","lat":47.9,"lon":18.2},"data":["""
        api.write("precipitation-history.json", """[$station${hours.indices.joinToString {
            """{"dt_ts":${hours[it]},"RR1H":${values[it]},"RR3H":0,"RR6H":0,"RR12H":0,"RR24H":0}""" }}]}]""")
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.factory = object : PrecipitationHistoryViewModel.Factory {
            override fun create(stationId: String) = PrecipitationHistoryViewModel(app, api.service, stationId)
        }
        val fragment = PrecipitationHistoryFragment().apply { arguments = Bundle().apply { putString("STATION_ID_KEY", "11") } }
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        assertTrue(waitFor { view.findViewById<View>(R.id.stationStatsChartLayout).visibility == View.VISIBLE })

        assertEquals("Hurbanovo", view.findViewById<TextView>(R.id.stationStatsLocalityText).text.toString())
        val chart = view.findViewById<BarChart>(R.id.stationStatsChart)
        val bars = chart.data.dataSets.single()
        val entries = (0 until bars.entryCount).map { bars.getEntryForIndex(it) }
        // x is the hour count, seconds / 3600; for example 1710111600 / 3600 = 475031. A Float
        // near 475031 has steps of 1/32 (0.03125), so x is rounded before comparing, and the next
        // line allows 0.05 of drift.
        assertEquals(hours.map { it / 3600f }, entries.map { Math.round(it.x).toFloat() })
        assertTrue(entries.all { Math.abs(it.x - Math.round(it.x)) < 0.05f })
        assertEquals(values.map { it.toFloat() }, entries.map { it.y })
        // There is a single limit line, at the midnight hour, 1710115200 / 3600.
        assertEquals(listOf(1710115200L / 3600f), chart.xAxis.limitLines.map { it.limit })

        val popup = chart.marker as TemperatureInfoWindow
        // Entry 1 has y 2.5, which the popup shows as "2.5".
        popup.refreshContent(entries[1], null)
        assertEquals("2.5", popup.findViewById<TextView>(R.id.temperature).text.toString())

        // a refresh redraws without stacking the midnight lines; a failed one shows the error
        val first = chart.data
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        assertTrue(waitFor { chart.data !== first })
        // Still one limit line after the refresh, so the old lines are cleared before the new ones
        // are added.
        assertEquals(1, chart.xAxis.limitLines.size)
        // a history without values draws an empty chart
        api.write("precipitation-history.json", "[$station]}]")
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        assertTrue(waitFor { chart.data.dataSets.single().entryCount == 0 })
        // An empty history still shows the chart layout; only a failed request switches to the
        // error layout.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.stationStatsChartLayout).visibility)
        api.remove("precipitation-history.json")
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        assertTrue(waitFor { view.findViewById<View>(R.id.errorStationStatsLayout).visibility == View.VISIBLE })
        assertEquals(View.GONE, view.findViewById<View>(R.id.stationStatsChartLayout).visibility)
    }
}
