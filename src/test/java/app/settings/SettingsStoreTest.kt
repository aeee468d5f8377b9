/*
 * Checks that SettingsStore reads the default SharedPreferences under the same resource keys the
 * preference screens write, and that its setters and getters with different names meet on one
 * stored value.
 */
package app.settings

import android.app.Application
import androidx.preference.PreferenceManager
import eu.lansario.weather.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** SettingsStore's named settings read what the preference screens and its writers store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsStoreTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val store = SettingsStore(app)
    private val screen = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun namedSettingsReadWhatTheScreensWrite() = runBlocking {
        // Before anything is written, notifications count as switched on.
        assertTrue(store.getShowNotifications())
        // commit writes at once, so the reads below see these values.
        screen.edit()
            .putBoolean(app.getString(R.string.settings_show_notification), false)
            .putStringSet(app.getString(R.string.settings_notification_cities), setOf("BA", "KE"))
            .putString(app.getString(R.string.prefs_theme_mode_key), "DARK")
            .putString(app.getString(R.string.pref_appwidget_product), "data.cmax")
            .commit()

        // The store read true above and now reads false, so it sees a change made after its first
        // read.
        assertFalse(store.getShowNotifications())
        assertEquals(setOf("BA", "KE"), store.getSelectedRegionKeys())
        assertEquals("DARK", store.getThemeMode())
        assertEquals("data.cmax", store.getRadarProductCode())
    }

    @Test
    fun namedSettingsShareTheNumberedSettingTheyMean() = runBlocking {
        store.setWarningsUpdateTime(1234L)
        assertEquals(1234L, store.getWarningsUpdateTime())
        store.setPrecipitationUpdateTime(99L)
        assertEquals(99L, store.getPrecipitationUpdateTime())
        // The writer and reader names differ here, so only a shared stored value makes this hold;
        // the same goes for logging below.
        store.setLightningEnabled(true)
        assertTrue(store.isLinetOverlayEnabled())
        store.setLoggingEnabled(true)
        assertTrue(store.isFileLoggingEnabled())
    }
}
