/*
 * Drives WarningsManager through warnings.json served by LocalApi for regions BA, KE and ZA, with
 * start and end times relative to the current time. It checks which warnings are notified as new,
 * how a device location adds the region closest to it, the share text PermissionViewModel3 builds
 * for one region, and that PermissionViewModel2 and SettingsStore see what the notification
 * preference screen writes. refresh returns the published warnings as region key to titles.
 */
package app.warning

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceManager
import androidx.room.Room
import app.forecast.LocalApi
import app.forecast.WarningsManager
import app.forecast.await
import app.settings.SettingsStore
import app.widget.viewmodel.PermissionViewModel2
import app.widget.viewmodel.PermissionViewModel3
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.ui.preference.MultiselectWithSummaryListPreference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The warnings of the chosen regions and of the region the user is in, through the local server:
 * which are new and notified, how they are shared, and what the settings screen hands on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WarningsTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val prefs = SettingsStore(app)
    private val manager by lazy { WarningsManager(app, prefs, db, api.service) }
    private val notificationManager = app.getSystemService(NotificationManager::class.java)
    private val hour = 3600L
    /**
     * Seconds since the epoch, as the served times are.
     */
    private val now = System.currentTimeMillis() / 1000

    @After
    fun close() = db.close()

    /**
     * start is an offset in seconds from now; each warning lasts six hours.
     */
    private fun warning(key: String, title: String, level: Int, start: Long) =
        """{"event":{"key":"$key","description":"$title"},"level":$level,"text":"$title text","start":${now + start},"end":${now + start + 6 * hour}}"""

    /**
     * BA's Wind began an hour ago and its Storm starts in an hour; fogLevel lets a test change
     * just KE's warning.
     */
    private fun serve(fogLevel: Int = 1) = api.write("warnings.json", """[
        {"key":"BA","warnings":[${warning("BURKA", "Storm", 2, hour)},${warning("VIETOR", "Wind", 1, -hour)}]},
        {"key":"KE","warnings":[${warning("HMLA", "Fog", fogLevel, 0)}]},
        {"key":"ZA","warnings":[${warning("SNEZENIE", "Snow", 3, 0)}]}]""")

    private fun choose(vararg regions: String) = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putStringSet(app.getString(R.string.settings_notification_cities), regions.toSet()).commit()

    /** refreshWarnings switches to the main thread, so it runs on another one while the main looper turns. */
    private fun refresh(location: Location? = null): Map<String, List<String>> {
        // The latch is released when refreshWarnings returns on the worker thread; each 20 ms wait
        // that ends without it idles the main looper.
        val done = CountDownLatch(1)
        thread { runBlocking { manager.refreshWarnings() }; done.countDown() }
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            // The location is simulated again on every turn, so a request the manager makes at any
            // point during the refresh receives it.
            location?.let { shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(it) }
        }
        return manager.getWarningsLiveData().await()!!.data!!
            .associate { it.meta!!.key!! to it.items!!.map { item -> item.title!! } }
    }

    /**
     * Notification 1's text lists the new warning titles separated by ", "; null when nothing was
     * posted.
     */
    private fun notified(): Set<String>? = shadowOf(notificationManager).getNotification(1)
        ?.extras?.getCharSequence("android.text")?.split(", ")?.toSet()

    @Test
    fun onlyWarningsNotSeenBeforeAreNotifiedAndAChangedOneIsNew() {
        serve()
        choose("BA", "KE")

        // In BA, Wind comes before Storm because it started two hours earlier.
        assertEquals(mapOf("BA" to listOf("Wind", "Storm"), "KE" to listOf("Fog")), refresh())
        assertEquals(setOf("Wind", "Storm", "Fog"), notified())
        notificationManager.cancelAll()

        // The same warnings again: none is new, so nothing is posted.
        refresh()
        assertNull(notified())

        // Raising Fog's level makes it count as new, while the unchanged ones stay quiet.
        serve(fogLevel = 2)
        refresh()
        assertEquals(setOf("Fog"), notified())
    }

    @Test
    fun theClosestRegionJoinsTheChosenOnesAndNothingChosenMeansTheFirstCity() {
        serve()
        // No region chosen and no location permission yet, and BA is the one region returned.
        assertEquals(setOf("BA"), refresh().keys)

        choose("KE")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val zilina = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 49.21; longitude = 18.75; time = System.currentTimeMillis()
        }
        // With a fix at 49.21, 18.75, ZA is added to the chosen KE.
        assertEquals(setOf("KE", "ZA"), refresh(zilina).keys)
    }

    @Test
    fun theShareTextOfSeveralWarningsHoldsEachWithItsLevelAndTime() {
        serve()
        choose("BA")
        refresh()

        val bratislava = PermissionViewModel3(app, prefs, manager).mappedResult.await()!!.data!!.single()
        assertEquals(listOf("Bratislava - Wind", "Bratislava - Storm"), bratislava.getWarningSummaries())
        val text = bratislava.buildMessage(app, listOf(1, 0))
        assertTrue(text, text.startsWith("Warnings for Bratislava\nWind level 1\nfrom "))
        // The second warning in the message is Storm, with its level and the start formatted as
        // the view model shows it.
        assertTrue(text, text.contains("\nStorm level 2\nfrom ${bratislava.warnObjects[1].formatStart} to "))
        assertTrue(text, text.contains("Storm text"))
    }

    @Test
    fun aSettingsChangeIsTheScreensResultAndTheDownloadReadsWhatItWrote() = runBlocking {
        // As in NotificationSettingsFragment: the preferences first, then the view model.
        val screen = PreferenceManager(app).inflateFromResource(app, R.xml.notification_preferences, null)
        val viewModel = PermissionViewModel2(app, prefs)
        // Nothing has been edited yet, so no change is reported.
        assertEquals(false, viewModel.changed.value)
        assertTrue(prefs.getShowNotifications() && prefs.getWarnClosestRegion())

        val regions = screen.findPreference<MultiselectWithSummaryListPreference>(app.getString(R.string.settings_notification_cities))!!
        // The entries come from CityRepository, so the summary can name the chosen city.
        regions.entries = CityRepository.getCities().map { it.name }.toTypedArray()
        regions.entryValues = CityRepository.getCities().map { it.id }.toTypedArray()
        assertEquals(app.getString(R.string.no_data), regions.summary)
        // Setting the values alone marks the view model changed and turns the summary from no_data
        // into the city name.
        regions.values = setOf("KE")
        assertEquals(true, viewModel.changed.value)
        assertEquals("Košice mesto", regions.summary)
        // Unchecking the notification switch also leaves the closest-region warning off, as the
        // last assertion shows.
        screen.findPreference<CheckBoxPreference>(app.getString(R.string.settings_show_notification))!!.isChecked = false

        assertEquals(setOf("KE"), prefs.getSelectedRegionKeys())
        assertFalse(prefs.getShowNotifications())
        assertFalse(prefs.getWarnClosestRegion())
    }
}
