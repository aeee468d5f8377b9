/*
 * Runs WarningsManager.refreshWarnings against warnings.json served by LocalApi with region KE
 * chosen and notifications switched on. Of the two served regions only KE is stored, its warnings
 * ordered by start time, and notification 1 is posted only when a refresh finds warnings not seen
 * before. A failing download leaves the stored warnings in place and turns the live data to ERROR.
 */
package app.forecast

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.room.Room
import app.data.ResourceStatus
import app.settings.SettingsStore
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CompletableFuture

/** Warnings of the chosen region fetched through the local server, stored, and notified once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WarningsManagerTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val manager by lazy { WarningsManager(app, SettingsStore(app), db, api.service) }
    private val notificationManager by lazy { app.getSystemService(NotificationManager::class.java) }
    private val notifications by lazy { shadowOf(notificationManager) }

    /**
     * Only the key, level and start vary; end is always one hour after start.
     */
    private fun warning(event: String, level: Int, start: Long) =
        """{"event":{"key":"$event","description":"$event!"},"level":$level,"text":"t","start":$start,"end":${start + 3600}}"""

    @Before
    fun data() {
        // commit writes synchronously, so the manager reads the chosen region and the switch on
        // its first refresh.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet(app.getString(R.string.settings_notification_cities), setOf("KE"))
            .putBoolean(app.getString(R.string.settings_show_notification), true).commit()
        api.write("warnings.json", """[{"key":"BA","warnings":[${warning("VIETOR", 1, 1600000000)}]},
            {"key":"KE","warnings":[${warning("BURKA", 2, 1600007200)},${warning("DAZD", 1, 1600000000)}]}]""")
    }

    /** refreshWarnings switches to the main thread, so it runs off it while the main looper turns. */
    private fun refresh() {
        // runAsync uses the common pool, so the test thread is free to turn the main looper while
        // the work waits for it.
        val done = CompletableFuture.runAsync { runBlocking { manager.refreshWarnings() } }
        while (!done.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Rethrows, wrapped, any exception refreshWarnings ended with.
        done.get()
    }

    private fun stored() = runBlocking { db.settingsDao().fetchForecasts() }
        .map { group -> group.meta!!.key to group.items!!.map { it.key } }

    @Test
    fun storesTheRegionsWarningsByStartTimeAndNotifiesNewOnesOnce() {
        refresh()
        // DAZD comes first: it starts at 1600000000, two hours before BURKA; BA's warning is not
        // stored.
        assertEquals(listOf("KE" to listOf("DAZD", "BURKA")), stored())
        assertEquals(ResourceStatus.SUCCESS, manager.getWarningsLiveData().await()!!.status)
        assertNotNull(notifications.getNotification(1))

        // Clearing the shade means a notification seen after the second refresh could only have
        // been posted by it.
        notificationManager.cancelAll()
        refresh()
        assertNull(notifications.getNotification(1))
    }

    @Test
    fun anHttpErrorOrMalformedBodyKeepsTheStoredWarnings() {
        // Observing before the refreshes keeps the live data active, so it takes the ERROR state
        // the failing ones publish.
        val warnings = manager.getWarningsLiveData().apply { observeForever {} }
        refresh()
        api.remove("warnings.json")
        refresh()
        api.write("warnings.json", "{\"key\":")
        refresh()

        assertEquals(listOf("KE" to listOf("DAZD", "BURKA")), stored())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ResourceStatus.ERROR, warnings.value!!.status)
    }
}
