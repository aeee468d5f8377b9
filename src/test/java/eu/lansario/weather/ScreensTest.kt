/*
 * Robolectric tests that each open one drawer screen of MainActivity and check it against data
 * served by the LocalApi rule. Each test first writes the JSON, and for meteograms the images,
 * that its screen fetches. It then calls open, which launches MainActivity through AppHost,
 * switches to the screen, and waits up to 30 seconds until every expected string is among the
 * window's shown texts. open leaves the texts and activity fields filled so the test can read or
 * re-check them. The two map screens also use the map helper, which waits for the
 * SupportMapFragment to hand over its GoogleMap.
 */
package eu.lansario.weather

import androidx.fragment.app.Fragment
import app.calbevex.FragmentType
import app.forecast.LocalApi
import app.settings.SettingsStore
import com.github.mikephil.charting.charts.CombinedChart
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import eu.lansario.weather.AppHost.settle
import eu.lansario.weather.ui.activities.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import weather.chart.CalbevexType
import weather.chart.MeteogramImages
import java.io.File

/** Each drawer screen, opened as a user opens it, shows what the weather server sends. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Each test writes its server responses through this rule (write, image, radar) before it
     * opens a screen.
     */
    @get:Rule val api = LocalApi()

    private val app = RuntimeEnvironment.getApplication() as LansarioApplication
    /**
     * The written JSON carries times in whole seconds, so milliseconds are divided by 1000; for
     * example, 12345 ms becomes 12.
     */
    private val now = System.currentTimeMillis() / 1000
    /**
     * Set by open's wait and by later waits. Because it is lateinit, reading it before open
     * throws.
     */
    private lateinit var texts: List<String>
    private lateinit var activity: MainActivity

    /**
     * Runs before every test. It sets the app-open count to 1, the later start that StartRulesTest
     * describes as keeping the first-start dialogs away.
     */
    @Before
    fun laterStart() = runBlocking { SettingsStore(app).setAppOpenCount(1) }

    /** Opens the screen and waits until the window shows each of [expected]. */
    private fun open(type: FragmentType, vararg expected: String): Fragment {
        activity = AppHost.launchMain()
        val screen = AppHost.open(activity, type)
        // The predicate re-reads the shown texts on every check and stores them, so the assertions
        // below report what the window showed last. The wait ends as soon as all expected strings
        // are present; with none expected, it ends at the first check.
        settle(30_000) { texts = AppHost.shownTexts(activity.window.decorView); expected.all { it in texts } }
        // Each string is asserted on its own, so a timeout names the missing text along with
        // everything that was shown.
        expected.forEach { assertTrue("no \"$it\" in $texts", it in texts) }
        return screen
    }

    /**
     * Returns the GoogleMap of the SupportMapFragment held in container among this screen's child
     * fragments. getMapAsync delivers the map through a callback, so settle waits until the
     * callback has run before the !! reads it.
     */
    private fun Fragment.map(container: Int): GoogleMap {
        var map: GoogleMap? = null
        (childFragmentManager.findFragmentById(container) as SupportMapFragment).getMapAsync { map = it }
        settle { map != null }
        return map!!
    }

    @Test
    @Config(qualifiers = "night")
    fun meteogramChartsOfTheChosenLocality() {
        // Writes one entry per CalbevexType under locality key "1", each pointing at
        // img/<code>.png. The joinToString prefix and suffix wrap the entries as {"1":[...]}.
        api.write("meteograms.json", CalbevexType.entries.joinToString(",", "{\"1\":[", "]}") {
            """{"typ":"${it.code}","fname":"${it.code}.png","dt":$now,"base_url":"/img/"}""" })
        // Every type gets an image. The ALADIN 3-day one is then overwritten with the
        // MeteogramImages meteogram, whose series the charts below are checked against.
        CalbevexType.entries.forEach { api.image("img/${it.code}.png") }
        MeteogramImages.save(MeteogramImages.meteogram(), File(api.root, "img/${CalbevexType.CALBEVEX_ALADIN_3_DAYS.code}.png"))
        val page = open(FragmentType.CALBEVEX_FRAGMENT, "Bratislava", "⬤ Temperature", "⬤ Wind speed").requireView()
        // the first page draws the image's series, each in the chart under its legend
        fun chart(id: Int) = page.findViewById<CombinedChart>(id).data
        // The first temperature point must be -15 and the first pressure point 990, each within
        // 0.01.
        assertEquals(-15f, chart(R.id.temperature_chart).lineData.dataSets[0].getEntryForIndex(0).y, 0.01f)
        assertEquals(990f, chart(R.id.pressure_chart).lineData.dataSets[0].getEntryForIndex(0).y, 0.01f)
        assertNotNull(chart(R.id.wind_chart).barData)
        // the screen's dark-theme flag reaches its pages: the cloud layers are drawn (dark theme, option ticked)
        assertEquals(3, chart(R.id.precipitation_chart).lineData?.dataSetCount)
    }

    @Test
    fun currentWeatherOfEachStation() {
        api.write("stations.json", """[{"station_id":"11816","station_name":"Bratislava","gps_lat":48.17,"gps_lon":17.1},
            {"station_id":"11934","station_name":"Poprad","gps_lat":49.07,"gps_lon":20.24}]""")
        api.write("observations.json", listOf("11816" to 10, "11934" to 3).joinToString(",", "[", "]") { (id, t) ->
            """{"station_id":"$id","dt":$now,"ttt":$t,"v_smer":"S","v_rychlost":2,"zra":"0","trb":1,"rh":60}""" })
        // Each station's ttt is shown with one decimal and the unit, so 10 appears as "10.0 °C".
        open(FragmentType.CURRENT_WEATHER_FRAGMENT, "Bratislava", "10.0 °C", "Poprad", "3.0 °C")
    }

    @Test
    fun textForecastOfTheLocality() {
        // The section is keyed with the pref_locality_NO00002_key resource and shows on open. Tab
        // 1 has no section, so selecting it must empty the page.
        api.write("textforecast.json", """[{"section_key":"${app.getString(R.string.pref_locality_NO00002_key)}",
            "section_name":"Slovakia","section_forecasts":[{"predpoved":"Sunny all day","dt_ts":$now,"dt":"","den":"",
            "type":"text","situacia":"High pressure","vydal":"SHMU"}]}]""")
        val page = open(FragmentType.TEXT_FORECAST_FRAGMENT, "Slovakia", "Sunny all day").requireView()
        // a locality the server sends nothing for shows the empty view, not the previous one's text
        page.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val empty = app.getString(R.string.data_not_yet_retrieved)
        // Waits up to 5 seconds for the empty text. The assertion then also checks that the
        // previous forecast text has gone.
        settle(5_000) { texts = AppHost.shownTexts(activity.window.decorView); empty in texts }
        assertTrue("no \"$empty\" in $texts", empty in texts && "Sunny all day" !in texts)
    }

    @Test
    fun radarFramesOnTheMap() {
        // Frame times are five minutes apart: frame 0 is now, frame 1 is now - 300, and so on.
        api.radar { now - 300L * it }
        val map = open(FragmentType.RADAR_FRAGMENT, "CAPPI 2 km").map(R.id.map)
        // Ground overlays come only after frames load, so the test waits for them. The snackbar
        // check reads the texts open stored, not a fresh read.
        settle(5_000) { map.getGroundOverlays().isNotEmpty() }
        assertTrue(map.getGroundOverlays().isNotEmpty())
        assertFalse(app.getString(R.string.snack_radar_load_fail) in texts)
    }

    @Test
    fun precipitationOfEachStationOnTheMap() {
        // A single station whose RR3H is null; it must still get a marker.
        api.write("precipitation.json", """{"features":[{"type":"Feature","id":"1","properties":{"name":"Hurbanovo","dt":$now,
            "RR1H":0.5,"RR3H":null,"RR6H":1.0,"RR12H":2.0,"RR24H":12.5},"geometry":{"type":"Point","coordinates":[17.1,48.1]}}]}""")
        // No expected texts are passed, so open's wait succeeds at its first check and the markers
        // are waited for separately.
        val map = open(FragmentType.PRECIP_FRAGMENT).map(R.id.map_container)
        settle(5_000) { map.getMarkers().isNotEmpty() }
        assertEquals(listOf("Hurbanovo"), map.getMarkers().map { it.title })
    }

    @Test
    fun warningsOfTheRegionsAndTheirCountInTheDrawer() {
        api.write("warnings.json", """[{"key":"BA","warnings":[{"event":{"key":"BURKA","description":"Storm"},"level":2,
            "text":"Storm text","start":$now,"end":${now + 21600}}]}]""")
        open(FragmentType.WARN_FRAGMENT, "Storm", "Storm text", "Level 2")
        // Drawer menu items are taken by FragmentType ordinal. The warnings item's title adds the
        // count of the one warning written, as " (1)".
        val item = activity.findViewById<NavigationView>(R.id.nav_view).menu.getItem(FragmentType.WARN_FRAGMENT.ordinal)
        assertEquals(app.getString(R.string.warnings) + " (1)", item.title.toString())
    }

    @Test
    fun aboutTheApp() {
        // The expected line is the version_code format filled with BuildConfig.VERSION_NAME.
        open(FragmentType.ABOUT_APP_FRAGMENT, app.getString(R.string.version_code, BuildConfig.VERSION_NAME))
    }
}
