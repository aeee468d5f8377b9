package app.warning

import android.app.Application
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceManager
import app.settings.SettingsStore
import app.widget.viewmodel.PermissionViewModel2
import eu.lansario.weather.R
import eu.lansario.weather.ui.preference.MultiselectWithSummaryListPreference
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The warning-notification settings: what a change gives back and who reads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WarningSettingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val store = SettingsStore(app)

    @Test
    fun aChangeIsTheResultAndTheDownloadReadsWhatTheScreenWrote() = runBlocking {
        // As in NotificationSettingsFragment: the preferences first, then the view model.
        val screen = PreferenceManager(app).inflateFromResource(app, R.xml.notification_preferences, null)
        val viewModel = PermissionViewModel2(app, store)
        assertEquals(false, viewModel.changed.value)
        assertTrue(store.getShowNotifications() && store.getWarnClosestRegion())

        val regions = screen.findPreference<MultiselectWithSummaryListPreference>(app.getString(R.string.settings_notification_cities))!!
        regions.entries = CityRepository.getCities().map { it.name }.toTypedArray()
        regions.entryValues = CityRepository.getCities().map { it.id }.toTypedArray()
        assertEquals(app.getString(R.string.no_data), regions.summary)
        regions.values = setOf("KE")
        assertEquals(true, viewModel.changed.value)
        assertEquals("Košice mesto", regions.summary)
        screen.findPreference<CheckBoxPreference>(app.getString(R.string.settings_show_notification))!!.isChecked = false

        assertEquals(setOf("KE"), store.getSelectedRegionKeys())
        assertFalse(store.getShowNotifications())
        assertFalse(store.getWarnClosestRegion())
    }
}
