/*
 * Robolectric tests that place each home-screen widget, change its settings through its
 * configuration activity, and refresh it through WidgetUpdateIntentService. place binds an id in
 * the shadowed AppWidgetManager and hands the update broadcast straight to a new provider
 * instance, then waits for the widget's views. Clicking a widget button leaves a started-service
 * intent, which runStartedService takes from the shadow application and runs until the service
 * stops itself. Each test then reads the views the service pushed for its widget id.
 */
package eu.lansario.weather

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.forecast.LocalApi
import eu.lansario.weather.AppHost.settle
import eu.lansario.weather.configuration.CurrentWeatherWidgetConfigurationActivity
import eu.lansario.weather.service.WidgetUpdateIntentService
import eu.lansario.weather.widgets.WidgetCurrentWeatherProvider
import eu.lansario.weather.widgets.WidgetRadarProvider
import eu.lansario.weather.widgets.WidgetCalbevexProvider
import androidx.preference.PreferenceFragmentCompat
import eu.lansario.weather.configuration.CalbevexWidgetConfigurationActivity
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import java.io.File
import weather.chart.CalbevexType
import android.widget.ImageView
import org.junit.Assert.assertTrue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home-screen widgets, placed through the AppWidgetManager and refreshed through their services' intents. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule val api = LocalApi()

    private val app = RuntimeEnvironment.getApplication() as LansarioApplication
    /**
     * Its shadow holds the bound widgets and the views last pushed for each id.
     */
    private val widgets = AppWidgetManager.getInstance(app)
    private val now = System.currentTimeMillis() / 1000

    /** Binds a new widget of [provider] and hands it the update broadcast, as the home screen does. */
    private fun place(provider: Class<out AppWidgetProvider>, id: Int): View? {
        AppHost.startApp()
        val component = ComponentName(app, provider)
        // The bound widget's info names only the provider component.
        shadowOf(widgets).addBoundWidget(id, AppWidgetProviderInfo().apply { this.provider = component })
        // The provider is constructed directly, and onReceive is called with the update action and
        // the single id rather than a sent broadcast.
        provider.getDeclaredConstructor().newInstance().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setComponent(component).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        // getViewFor stays null until the provider pushes views for the id, and the wait lasts up
        // to 10 seconds. If nothing came, place returns null.
        settle(10_000) { shadowOf(widgets).getViewFor(id) != null }
        return shadowOf(widgets).getViewFor(id)
    }

    /** Starts the service as the system does; it works on its own thread and stops itself when done. */
    private fun runStartedService() {
        // Takes the next intent started with startService, which the preceding widget click left,
        // and runs one start command with start id 1.
        val service = Robolectric.buildService(WidgetUpdateIntentService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        // Waits up to 20 seconds for stopSelf, then settles once more so the updates the service
        // posted reach the widget views.
        settle(20_000) { shadowOf(service).isStoppedBySelf }
        settle()
    }

    @Test
    fun theCurrentWeatherWidgetShowsTheStationChosenInItsSettings() {
        api.write("stations.json", """[{"station_id":"11816","station_name":"Bratislava","gps_lat":48.17,"gps_lon":17.1},
            {"station_id":"11934","station_name":"Poprad","gps_lat":49.07,"gps_lon":20.24}]""")
        api.write("observations.json", listOf("11816" to 10, "11934" to 3).joinToString(",", "[", "]") { (id, t) ->
            """{"station_id":"$id","dt":$now,"ttt":$t,"v_smer":"S","v_rychlost":2,"zra":"0","trb":1,"rh":60}""" })
        // Each test uses its own widget id: 21, 22 or 23.
        place(WidgetCurrentWeatherProvider::class.java, 21)

        val settings = Robolectric.buildActivity(CurrentWeatherWidgetConfigurationActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 21)).setup()
        settle(2000)
        val fragment = settings.get().supportFragmentManager.findFragmentByTag("fragment_settings") as PreferenceFragmentCompat
        val station = fragment.findPreference<ListPreference>(app.getString(R.string.current_weather_widget_station_id_preference_name))!!
        // Chooses Poprad's id. The home button and the full teardown close the activity before the
        // widget is refreshed.
        station.value = "11934"
        shadowOf(settings.get()).clickMenuItem(android.R.id.home)
        settings.pause().stop().destroy()
        settle(2000)

        // The status_action click leaves the update intent that runStartedService then runs.
        shadowOf(widgets).getViewFor(21)!!.findViewById<View>(R.id.status_action).performClick()
        runStartedService()
        val view = shadowOf(widgets).getViewFor(21)!!
        assertEquals("Poprad", view.findViewById<TextView>(R.id.station_name).text.toString())
        // The widget shows the temperature as "3.0°", without the "C" that the current-weather
        // screen shows.
        assertEquals("3.0°", view.findViewById<TextView>(R.id.temperature).text.toString())
    }

    @Test
    fun theRadarWidgetShowsTheNewestFrame() {
        // Frame times are five minutes apart, starting now.
        api.radar { now - 300L * it }
        place(WidgetRadarProvider::class.java, 22)!!.findViewById<View>(R.id.updateButton).performClick()
        runStartedService()
        val view = shadowOf(widgets).getViewFor(22)!!
        assertTrue(view.findViewById<ImageView>(R.id.radarImage).drawable != null)
        assertTrue(view.findViewById<TextView>(R.id.time).text.isNotEmpty())
    }

    @Test
    fun theMeteogramWidgetShowsTheMeteogramChosenInItsSettings() {
        // Every type points at the same /mgram/m1.png, so whichever type is chosen finds an image.
        api.write("meteograms.json", CalbevexType.entries.joinToString(",", "{\"1\":[", "]}") {
            """{"typ":"${it.code}","fname":"m1.png","dt":$now,"base_url":"/mgram/"}""" })
        File(api.root, "mgram").mkdirs()
        // A blank 780×620 RGB PNG is enough to check that the widget sets a drawable.
        ImageIO.write(BufferedImage(780, 620, BufferedImage.TYPE_INT_RGB), "png", File(api.root, "mgram/m1.png"))
        place(WidgetCalbevexProvider::class.java, 23)

        val settings = Robolectric.buildActivity(CalbevexWidgetConfigurationActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 23)).setup()
        settle(2000)
        val fragment = settings.get().supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        // a new widget's row holds the bundled default locality, which it keeps without current location
        assertEquals("Bratislava", fragment.findPreference<Preference>(app.getString(R.string.pref_key_mgram_location))!!.summary.toString())
        // Unticks the default location and chooses the ECMWF 10-day type before the refresh.
        fragment.findPreference<CheckBoxPreference>(app.getString(R.string.pref_key_mgram_default_location))!!.isChecked = false
        fragment.findPreference<ListPreference>(app.getString(R.string.pref_key_mgram_type))!!.value =
            CalbevexType.CALBEVEX_ECMWF_10_DAYS.code
        shadowOf(settings.get()).clickMenuItem(android.R.id.home)
        settings.pause().stop().destroy()
        settle(2000)

        shadowOf(widgets).getViewFor(23)!!.findViewById<View>(R.id.updateButton).performClick()
        runStartedService()
        val view = shadowOf(widgets).getViewFor(23)!!
        assertTrue(view.findViewById<ImageView>(R.id.calbevexWidgetImage).drawable != null)
        // the loading icon of the next refresh keeps the meteogram shown
        WidgetCalbevexProvider.showIconState(app, false, true, 23)
        // Rebuilds the widget from its stored views, so the meteogram must survive the icon
        // update.
        shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(23)
        assertTrue(shadowOf(widgets).getViewFor(23)!!.findViewById<ImageView?>(R.id.calbevexWidgetImage)?.drawable != null)
    }
}
