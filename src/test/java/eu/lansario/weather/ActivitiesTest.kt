/*
 * Opens each screen from MainActivity's drawer and performs the click or marker tap that starts an
 * activity. It then checks that the intent names the expected class and builds that activity from
 * the intent. startedFrom ties AppHost's launch and drawer steps to Robolectric's record of
 * started activities. settle, map and shows poll the main looper until a condition holds, a map
 * marker appears or a text is shown. Server data comes from JSON written into the LocalApi rule,
 * and stations() supplies one station and its observations for the current-weather test.
 */
package eu.lansario.weather

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import app.calbevex.FragmentType
import app.calbevex.LocationFragment
import app.calbevex.NotificationSettingsFragment
import app.calbevex.PreferenceResultFragment
import app.calbevex.SettingsFragment
import app.forecast.LocalApi
import app.settings.SettingsStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.inmobi.cmp.ChoiceCmp
import eu.lansario.weather.AppHost.settle
import eu.lansario.weather.configuration.CalbevexConfigurationActivity
import eu.lansario.weather.configuration.WarnConfigurationActivity
import eu.lansario.weather.ui.activities.AppConfigurationActivity
import eu.lansario.weather.ui.activities.CalbevexMapActivity
import eu.lansario.weather.ui.activities.CurrentWeatherMapActivity
import eu.lansario.weather.ui.activities.MainActivity
import eu.lansario.weather.ui.activities.PrecipitationHistoryActivity
import eu.lansario.weather.ui.activities.WeatherHistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The activities the screens open, each reached from its screen and showing what the weather server sends. */
@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {
    @get:Rule val api = LocalApi()

    /**
     * The cast gives access to calbevexDatabase, which the meteogram test reads.
     */
    private val app = RuntimeEnvironment.getApplication() as LansarioApplication
    /**
     * Seconds since the epoch, the unit written into the served JSON's dt and dt_ts fields.
     */
    private val now = System.currentTimeMillis() / 1000

    @Before
    fun laterStart() = runBlocking { SettingsStore(app).setAppOpenCount(1) }

    private fun stations() {
        api.write("stations.json", """[{"station_id":"11816","station_name":"Bratislava","gps_lat":48.17,"gps_lon":17.1}]""")
        // Three observations an hour apart going back from now, with ttt 10, 11 and 12; the
        // newest, at now, has 10.
        api.write("observations.json", (0 until 3).joinToString(",", "[", "]") {
            """{"station_id":"11816","dt":${now - 3600 * it},"ttt":${10 + it},"v_smer":"S","v_rychlost":2,"zra":"0","trb":1,"rh":60}""" })
    }

    /** Opens the drawer screen; [act] on it starts the activity, which is then built from that intent. */
    private fun <T : Activity> startedFrom(type: FragmentType, expected: Class<T>, act: (MainActivity, Fragment) -> Unit): T {
        val main = AppHost.launchMain()
        val screen = AppHost.open(main, type)
        settle(1000)
        act(main, screen)
        // An activity started plainly is recorded on the application's shadow, and one started for
        // a result on MainActivity's shadow, so both places are checked.
        val intent: Intent = shadowOf(app).nextStartedActivity ?: shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(expected.name, intent.component!!.className)
        // The activity is built from the very intent the screen sent, so its extras reach it as
        // they would in the app.
        return Robolectric.buildActivity(expected, intent).setup().get().also { settle(1000) }
    }

    private fun AppCompatActivity.fragment(tag: String) = supportFragmentManager.findFragmentByTag(tag)!!

    private fun Fragment.map(tag: String): GoogleMap {
        var map: GoogleMap? = null
        (childFragmentManager.findFragmentByTag(tag) as SupportMapFragment).getMapAsync { map = it }
        settle(5000) { map?.getMarkers()?.isNotEmpty() == true }
        return map!!
    }

    private fun AppCompatActivity.shows(text: String) {
        // Polls up to 10 s for the text, then asserts, so a failure lists what the window showed.
        settle(10_000) { text in AppHost.shownTexts(window.decorView) }
        assertTrue("no \"$text\" in ${AppHost.shownTexts(window.decorView)}", text in AppHost.shownTexts(window.decorView))
    }

    @Test
    fun appSettingsFromTheAboutScreenOpenTheConsentPlatform() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val settings = startedFrom(FragmentType.ABOUT_APP_FRAGMENT, AppConfigurationActivity::class.java) { _, screen ->
            screen.requireView().findViewById<View>(R.id.btnSettings).performClick()
        }
        val fragment = settings.fragment("fragment_settings") as SettingsFragment
        val asked = ChoiceCmp.getDisplayRequests()
        // Clicking the about preference asks the consent platform to show itself once, as counted
        // by getDisplayRequests.
        fragment.findPreference<androidx.preference.Preference>(app.getString(R.string.prefs_about))!!.performClick()
        assertEquals(asked + 1, ChoiceCmp.getDisplayRequests())

        // unticking the location consent gives the location permissions up (when the process ends);
        // the device's permission controller, which takes that request, does not run in this host
        shadowOf(app).declareActionUnbindable("android.permission.PermissionControllerService")
        val consent = fragment.findPreference<CheckBoxPreference>(app.getString(R.string.consent_preference))!!
        // Ticked first so that the click which follows unticks it.
        consent.isChecked = true
        consent.performClick()
        settle()
        assertFalse(consent.isChecked)

        // with background location held, asking for it keeps the consent ticked and the option shown
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // consent_default is clicked before the background option is asked for.
        fragment.findPreference<androidx.preference.Preference>(app.getString(R.string.consent_default))!!.performClick()
        val background = fragment.findPreference<androidx.preference.Preference>(app.getString(R.string.allow_location_background))!!
        background.performClick()
        settle()
        assertTrue(consent.isChecked && background.isVisible)
    }

    @Test
    fun theMeteogramsLocalityMapReturnsTheLocalityPicked() {
        val map = startedFrom(FragmentType.CALBEVEX_FRAGMENT, CalbevexMapActivity::class.java) { main, _ ->
            shadowOf(main).clickMenuItem(R.id.menu_map_location)
        }
        val localities = map.supportFragmentManager.fragments.single().map("map")
        val kosice = localities.getMarkers().first { it.title == "Kosice" }
        localities.tapMarker(kosice)
        localities.tapInfoWindow()
        settle()
        // After the marker and its info window are tapped, the activity holds RESULT_OK and the
        // locality's id in the meteogramlocality extra.
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        val picked = shadowOf(map).resultIntent.getIntExtra("meteogramlocality", -1)
        // The DAO is read on Dispatchers.IO, off the main thread, and the test blocks until the
        // result arrives.
        assertEquals("Kosice", runBlocking(Dispatchers.IO) { app.calbevexDatabase.calbevexDao().getAll() }.single { it.id == picked }.name)
    }

    @Test
    fun theMeteogramOptionsAndTheWarningSettingsOpenFromTheirScreens() {
        val options = startedFrom(FragmentType.CALBEVEX_FRAGMENT, CalbevexConfigurationActivity::class.java) { main, _ ->
            shadowOf(main).clickMenuItem(R.id.calbevex_configuration)
        }
        assertTrue(options.fragment("fragment_settings") is PreferenceResultFragment)
        val warnings = startedFrom(FragmentType.WARN_FRAGMENT, WarnConfigurationActivity::class.java) { main, _ ->
            shadowOf(main).clickMenuItem(R.id.configurationAction)
        }
        // The warning settings fragment must both hold preferences and be a
        // NotificationSettingsFragment.
        assertTrue((warnings.fragment("fragment_settings") as PreferenceFragmentCompat).preferenceScreen.preferenceCount > 0)
        assertTrue(warnings.fragment("fragment_settings") is NotificationSettingsFragment)
    }

    @Test
    fun theStationsMapAndAStationsHistoryOpenFromTheCurrentWeather() {
        stations()
        // Waits until the list has a row at position, then returns that row's view.
        val row = { screen: Fragment, position: Int ->
            settle(5000) { screen.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount > position }
            screen.requireView().findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Tapping the first row opens the stations map; tapping the second row opens the station's
        // history.
        val map = startedFrom(FragmentType.CURRENT_WEATHER_FRAGMENT, CurrentWeatherMapActivity::class.java) { _, screen ->
            row(screen, 0).performClick()
        }
        val fragment = map.supportFragmentManager.fragments.single() as LocationFragment
        // The marker title joins the station name with its newest temperature, 10 from stations(),
        // shown as 10.0 °C.
        assertEquals(listOf("Bratislava 10.0 °C"), fragment.map("map").getMarkers().map { it.title })

        val history = startedFrom(FragmentType.CURRENT_WEATHER_FRAGMENT, WeatherHistoryActivity::class.java) { _, screen ->
            row(screen, 1).performClick()
        }
        history.shows("Bratislava")
    }

    @Test
    fun aStationsPrecipitationHistoryOpensFromThePrecipitationMap() {
        // One precipitation feature for station 11 with RR3H null; the history file gives that
        // station one value at now.
        api.write("precipitation.json", """{"features":[{"type":"Feature","id":"11","properties":{"name":"Hurbanovo","dt":$now,
            "RR1H":0.5,"RR3H":null,"RR6H":1.0,"RR12H":2.0,"RR24H":12.5},"geometry":{"type":"Point","coordinates":[17.1,48.1]}}]}""")
        api.write("precipitation-history.json", """[{"station":{"base_id":"b","typ":"z","station_id":"11","name":"Hurbanovo",
            "lat":48.1,"lon":17.1},"data":[{"dt_ts":$now,"RR1H":0.5}]}]""")
        val history = startedFrom(FragmentType.PRECIP_FRAGMENT, PrecipitationHistoryActivity::class.java) { _, screen ->
            var map: GoogleMap? = null
            (screen.childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment).getMapAsync { map = it }
            settle(5000) { map?.getMarkers()?.isNotEmpty() == true }
            // The single marker is tapped, then its info window, which opens the station's
            // precipitation history.
            map!!.tapMarker(map!!.getMarkers().single())
            map!!.tapInfoWindow()
        }
        history.shows("Hurbanovo")
    }
}
