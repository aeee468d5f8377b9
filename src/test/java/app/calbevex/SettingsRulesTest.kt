/*
 * Robolectric tests of the settings rules, all sharing one SettingsStore over the test
 * application. Theme and data-collection values are written or posted from background work, so
 * they are polled through awaitValue, which also drains the main looper each round. The
 * display-options test inflates the real preference screen and checks that toggling it changes
 * what the store reads back. The location test drives LocationPermissions through the shadow
 * application's permission grants and started activities.
 */
package app.calbevex

import android.Manifest
import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import app.analytics.AnalyticsTracker
import app.config.AppUtils
import app.config.FileLogger
import app.connectivity.WelneVo
import app.location.LocationPermissions
import app.settings.MapMode
import app.settings.SettingsStore
import app.widget.viewmodel.SettingsViewModel
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.ThemeViewModel
import eu.lansario.weather.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rules of the settings screens: theme mode, data usage, meteogram display options, location consent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val store = SettingsStore(app)

    /** Waits for a value that the view models write or post from a background dispatcher. */
    private fun <T> awaitValue(expected: T, read: () -> T): T {
        // The poll runs every 10 ms for up to 20 s. It returns the last read even on timeout, so
        // the assertion shows the value actually reached.
        val end = System.currentTimeMillis() + 20000
        while (read() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Idling the main looper runs the postValue tasks, without which LiveData.value would
            // never change here.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return read()
    }

    private fun <T> LiveData<T>.await(expected: T) = assertEquals(expected, awaitValue(expected) { value })

    @Test
    fun themeModeIsStoredAndRestoredAndAnUnknownNameGivesTheDefault() {
        val first = ThemeViewModel(app, AnalyticsTracker(), store)
        // With nothing stored, the mode is FOLLOW_SYSTEM.
        first.themeModeLive.await(MapMode.FOLLOW_SYSTEM)
        first.setThemeMode(MapMode.DARK)
        // The mode is stored as the enum's name.
        assertEquals("DARK", awaitValue("DARK") { runBlocking { store.getAppThemeMode() } })
        ThemeViewModel(app, AnalyticsTracker(), store).themeModeLive.await(MapMode.DARK)

        runBlocking { store.setAppThemeMode("NIGHT") }
        // "NIGHT" names no MapMode, so a new view model falls back to FOLLOW_SYSTEM and leaves the
        // stored string untouched.
        ThemeViewModel(app, AnalyticsTracker(), store).themeModeLive.await(MapMode.FOLLOW_SYSTEM)
        assertEquals("NIGHT", runBlocking { store.getAppThemeMode() })
    }

    @Test
    fun dataUsageCountsFromTheStoredBaselineUntilItIsReset() {
        val received = AppUtils.getReceivedBytes()
        val sent = AppUtils.getSentBytes()
        runBlocking {
            // The baselines sit 2048 and 512 bytes below the current counters, so 2048 bytes are
            // received and 512 sent since the baseline. This assumes the counters do not move
            // during the test.
            store.setReceivedBytesBaseline(received - 2048)
            store.setSentBytesBaseline(sent - 512)
        }
        val viewModel = SettingsViewModel(app, store, FileLogger(app))
        val since = awaitValue(2048L) { viewModel.statsState.value?.total }
        assertEquals(2048L, since)
        assertEquals(512L, viewModel.statsState.value!!.used)
        // free and appData hold the raw counters, while total and used hold the counts since the
        // baseline.
        assertEquals(received, viewModel.statsState.value!!.free)
        assertEquals(sent, viewModel.statsState.value!!.appData)

        viewModel.reloadStats()
        // After reloadStats the received baseline equals the current counter, so both counts are
        // 0.
        assertEquals(0L, awaitValue(0L) { viewModel.statsState.value?.total })
        assertEquals(0L, viewModel.statsState.value!!.used)
        assertEquals(received, runBlocking { store.getReceivedBytesBaseline() })
    }

    @Test
    fun displayOptionsWriteWhatTheMeteogramReads() {
        // The screen writes through the app's default shared preferences; the store reading false
        // below shows both use the same values.
        val screen = PreferenceManager(app).inflateFromResource(app, R.xml.preference_result, null)
        fun option(key: Int) = screen.findPreference<TwoStatePreference>(app.getString(key))!!
        // Unchanged options show the meteogram's defaults.
        runBlocking {
            assertEquals(store.getBooleanSetting13(), option(R.string.first_preference).isChecked)
            assertEquals(store.getCalbevexAutoUpdate(), option(R.string.switch_preference).isChecked)
        }
        (option(R.string.first_preference) as CheckBoxPreference).isChecked = false
        option(R.string.second_preference).isChecked = false
        option(R.string.third_preference).isChecked = false
        option(R.string.switch_preference).isChecked = false
        runBlocking {
            assertFalse(store.getBooleanSetting13())
            assertFalse(store.getBooleanSetting14())
            assertFalse(store.getBooleanSetting15())
            assertFalse(store.getCalbevexAutoUpdate())
            // BooleanSetting6 stays true, so it is not tied to these four options.
            assertTrue(store.getBooleanSetting6())
        }
    }

    @Test
    fun locationConsentFollowsTheBackgroundPermission() {
        val answers = mutableListOf<Boolean>()
        // Without permissions, the request opens the app details settings screen and answers
        // false.
        LocationPermissions.requestLocationPermission(app) { answers += it }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertTrue(LocationPermissions.hasBackgroundPermission(app))
        LocationPermissions.requestLocationPermission(app) { answers += it }
        assertEquals(listOf(false, true), answers)
        // Once granted, the answer is true and no further activity is started.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // A granted request is announced and stored.
        val theme = ThemeViewModel(app, AnalyticsTracker(), store)
        // The consent is stored as false first, so onConsentChanged(true) is a change.
        runBlocking { store.setLocationConsent(false) }
        theme.onConsentChanged(true)
        theme.consentEvent.await(true)
        val key = app.getString(R.string.settings_key_dark_mode)
        // A granted consent is written as true under the settings_key_dark_mode key.
        assertTrue(awaitValue(true) { PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false) })
    }

    @Test
    fun theConsentDialogsAndTheHiddenToggleSwitchTheCollectionThatTheStatusShows() {
        assertFalse(WelneVo.isDataCollectionEnabled(app))
        // This flips collection on.
        SettingsViewModel2(store).enableDataCollection()
        assertTrue(awaitValue(true) { WelneVo.isDataCollectionEnabled(app) })

        val about = SettingsViewModel(app, store, FileLogger(app))
        about.syncEnabledState()
        // syncEnabledState posts false to debugEvents and turns collection back off.
        about.debugEvents.await(false)
        assertFalse(WelneVo.isDataCollectionEnabled(app))
    }
}
