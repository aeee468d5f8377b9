/*
 * Robolectric tests of MainActivity's start. They cover when the home content appears, how bundled
 * localities are refreshed, which screen the drawer and intents open, and what brings up each
 * dialog, the location banner and the ad. Most tests first write an app-open count with laterStart
 * and then call launchMain. The first-start test skips that step, so the location dialogs come up.
 * Helpers find the content and dialogs by fragment tag, drawer items by FragmentType ordinal, and
 * the latest AlertDialog through ShadowDialog. ChoiceCmp's display-request counter is read before
 * and after a start to tell whether the consent screen was asked for.
 */
package eu.lansario.weather

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import app.calbevex.CalbevexFragment
import app.calbevex.FragmentType
import app.calbevex.UpdateDialogFragment
import app.calbevex.UserMessageDialog
import app.calbevex.WarningsFragment
import app.calbevex.WeatherMapFragment
import app.dialog.BackgroundPermissionInfoDialog
import app.dialog.LinkMessageDialog
import app.dialog.RateDialog
import app.forecast.LocalApi
import app.settings.SettingsStore
import app.topics.TopicKeys
import com.applovin.mediation.ads.MaxAdView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.inmobi.cmp.ChoiceCmp
import eu.lansario.weather.AppHost.launchMain
import eu.lansario.weather.AppHost.settle
import eu.lansario.weather.ui.activities.MainActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start's own rules: the setup signal, the drawer, and what brings up each of the home screen's dialogs. */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {
    @get:Rule val api = LocalApi()

    private val app = RuntimeEnvironment.getApplication() as LansarioApplication
    /**
     * The tests read and write the open count, the localities version and the saved tab through
     * this store.
     */
    private val store = SettingsStore(app)

    /**
     * The home's content fragment, which is null until the home has been set up.
     */
    private fun MainActivity.content() = supportFragmentManager.findFragmentByTag("content_fragment")

    /**
     * Returns null when no fragment has the tag. The cast throws if the fragment is not a
     * DialogFragment.
     */
    private fun MainActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Drawer items are looked up by FragmentType ordinal, so the menu order must match the enum.
     */
    private fun MainActivity.navItem(type: FragmentType) =
        findViewById<NavigationView>(R.id.nav_view).menu.getItem(type.ordinal)

    /** Makes this start a later one: the first-start dialogs stay away. */
    private fun laterStart(visits: Int = 1) = runBlocking { store.setAppOpenCount(visits) }

    @Test
    fun theHomeIsSetUpOnlyOnceTheApplicationReportsItsSetupComplete() {
        AppHost.startApp()
        // After startApp, the locality table must have rows and the stored version must equal the
        // localities_version resource.
        assertTrue(runBlocking(Dispatchers.IO) { app.calbevexDatabase.calbevexDao().count() } > 0)
        assertEquals(app.resources.getInteger(R.integer.localities_version), runBlocking { store.getLocalitiesVersion() })

        laterStart()
        // With setupComplete false, the new activity shows no content and adds no consent request.
        // Once the flag turns true, the content appears and exactly one request is added.
        app.setupComplete.value = false
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = ChoiceCmp.getDisplayRequests()
        settle()
        assertNull(activity.content())
        assertEquals(asked, ChoiceCmp.getDisplayRequests())
        app.setupComplete.value = true
        settle()
        assertTrue(activity.content() is CalbevexFragment)
        assertEquals(asked + 1, ChoiceCmp.getDisplayRequests())
    }

    @Test
    fun aStartWithNewBundledLocalitiesReplacesTheRowsButKeepsFavouritesAndWidgetIds() {
        AppHost.startApp()
        val localities = app.calbevexDatabase.calbevexDao()
        // Destructures the first three rows of getAll, which throws if there are fewer. One row is
        // flagged, one gets widget id 42, and one is renamed "old". The stored version is lowered
        // by one, so the next start sees newer bundled localities.
        val (favourite, withWidget, stale) = runBlocking(Dispatchers.IO) {
            localities.getAll().also { (favourite, withWidget, stale) ->
                localities.setFlag(favourite.id, true)
                localities.setWidgetId(withWidget.id, 42)
                app.calbevexDatabase.openHelper.writableDatabase.execSQL("UPDATE locality SET name = 'old' WHERE id = ?", arrayOf(stale.id))
                store.setLocalitiesVersion(store.getLocalitiesVersion() - 1)
            }
        }

        // Running onCreate again with setupComplete false repeats the start's setup against the
        // lowered version.
        app.setupComplete.value = false
        app.onCreate()
        AppHost.startApp()

        runBlocking(Dispatchers.IO) {
            // The bundled rows replace the old ones, but the flag and widget id survive, the
            // renamed row gets its bundled name back, and exactly one row counts as favourite.
            assertTrue(localities.getItem(favourite.id)!!.flagged)
            assertEquals(42, localities.getItem(withWidget.id)!!.widgetId)
            assertEquals(stale.name, localities.getItem(stale.id)!!.name)
            assertEquals(1, localities.getAll().count { it.isFavorite })
        }
        assertEquals(app.resources.getInteger(R.integer.localities_version), runBlocking { store.getLocalitiesVersion() })
    }

    @Test
    fun aDrawerItemShowsItsScreenWhichTheNextStartOpensAgainUnlessTheIntentNamesAnother() {
        laterStart()
        val activity = launchMain()
        assertTrue(activity.content() is CalbevexFragment)
        assertTrue(AppHost.open(activity, FragmentType.RADAR_FRAGMENT) is WeatherMapFragment)
        assertTrue(activity.navItem(FragmentType.RADAR_FRAGMENT).isChecked)
        settle()
        // After settle, opening the radar has stored its ordinal as the saved tab, and a new
        // launch without extras reopens it.
        assertEquals(FragmentType.RADAR_FRAGMENT.ordinal, runBlocking { store.getSavedTab() })

        assertTrue(launchMain().content() is WeatherMapFragment)
        // An extra under the station_id string resource holds a FragmentType ordinal, and it wins
        // over the saved tab.
        val fromWidget = Intent(app, MainActivity::class.java)
            .putExtra(app.getString(R.string.station_id), FragmentType.WARN_FRAGMENT.ordinal)
        assertTrue(launchMain(fromWidget).content() is WarningsFragment)
    }

    @Test
    fun theFirstStartExplainsBackgroundLocationThenAsksForItAndADenialIsShown() {
        // There is no laterStart here, so this is a first start and the background-location
        // explanation comes first.
        val activity = launchMain()
        assertTrue(activity.dialog("background_location_consent_dialog") is BackgroundPermissionInfoDialog)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(activity.dialog("locationconsent_dialog") is LinkMessageDialog)

        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // Delivers a denial with request code 2. The location_denied text must then appear
        // somewhere in the view tree.
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        settle()
        assertTrue(AppHost.viewTree(activity.window.decorView).contains(app.getString(R.string.location_denied)))
    }

    @Test
    fun everyFifthVisitWithoutLocationAsksInTheBannerAndLaterHidesIt() {
        // With the open count one below ad_count_every_ads, the banner shows after 1.5 seconds and
        // button_later hides it. With the count at the value itself, the next launch keeps the
        // banner gone.
        laterStart(app.resources.getInteger(R.integer.ad_count_every_ads) - 1)
        val activity = launchMain()
        settle(1500)
        val banner = activity.findViewById<View>(R.id.banner_layout)
        assertEquals(View.VISIBLE, banner.visibility)
        activity.findViewById<View>(R.id.button_later).performClick()
        settle()
        assertEquals(View.GONE, banner.visibility)

        laterStart(app.resources.getInteger(R.integer.ad_count_every_ads))
        settle(1500)
        assertEquals(View.GONE, launchMain().also { settle(1500) }.findViewById<View>(R.id.banner_layout).visibility)
    }

    @Test
    fun aLaterStartAsksForConsentAndShowsTheBannerAdOnlyWithIt() {
        laterStart()
        // The counter is read before the launch; a later start adds exactly one consent request.
        val asked = ChoiceCmp.getDisplayRequests()
        val without = launchMain()
        assertEquals(asked + 1, ChoiceCmp.getDisplayRequests())
        // Without stored consent, the ad container has no children.
        assertEquals(0, without.findViewById<FrameLayout>(R.id.adslayout).childCount)
        // The start subscribes to every topic in TopicKeys.allTopics plus the main topic.
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(TopicKeys.allTopics + TopicKeys.mainTopic))

        // Writes the TCF consent keys into the default preferences. The open activity must add its
        // MaxAdView without a relaunch, and a second launch must not ask for consent again.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("IABTCF_TCString", "consent").putString("IABTCF_PurposeConsents", "1111").commit()
        settle()
        // the answer given on the consent screen reaches the ads at once
        assertTrue(without.findViewById<FrameLayout>(R.id.adslayout).getChildAt(0) is MaxAdView)
        val with = launchMain()
        assertEquals(asked + 1, ChoiceCmp.getDisplayRequests())
        val ads = with.findViewById<FrameLayout>(R.id.adslayout)
        assertTrue(ads.getChildAt(0) is MaxAdView)
        assertEquals(View.VISIBLE, ads.visibility)
    }

    @Test
    fun theRatingPromptComesAfterFiveLaunchesAndThreeDaysAndLaterStartsTheCountAgain() {
        laterStart()
        val rater = app.getSharedPreferences("rater", 0)
        // Stores four recorded launches, with the first one four days ago. With this launch,
        // rate_dialog must appear.
        rater.edit().putInt("launches", 4).putLong("since", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)).commit()
        val activity = launchMain()
        assertTrue(activity.dialog("rate_dialog") is RateDialog)
        // The neutral button sets launches back to 0, so the next launch shows no prompt.
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle()
        assertEquals(0, rater.getInt("launches", -1))
        assertNull(launchMain().dialog("rate_dialog"))
    }

    @Test
    fun aPushMessageAnUpdateAndAnErrorEachGetTheirDialog() {
        laterStart()
        val push = Intent(app, MainActivity::class.java)
            .putExtra("notificationMessage", "Storm tonight").putExtra("notificationLink", "https://example.org/storm")
        val activity = launchMain(push)
        val message = activity.dialog("user_message_dialog") as UserMessageDialog
        assertEquals("Storm tonight", message.requireArguments().getString("message_content"))

        // postValue delivers on the main looper, so settle runs it before the dialog is looked up.
        // The update dialog is then forced.
        activity.mainViewModel.updateDialogSignal.postValue(true)
        settle()
        assertTrue(activity.dialog("update_dialog")!!.requireArguments().getBoolean("forced_update"))
        assertTrue(activity.dialog("update_dialog") is UpdateDialogFragment)

        // The error shows as an AlertDialog with the string's text and the app's text_color as its
        // primary text colour, and the activity stays open.
        activity.mainViewModel.errorMessage.postValue(R.string.unknown_error)
        settle()
        assertEquals(app.getString(R.string.unknown_error), alert().findViewById<TextView>(android.R.id.message)!!.text.toString())
        val textColor = TypedValue().also { alert().context.theme.resolveAttribute(android.R.attr.textColorPrimary, it, true) }
        assertEquals(app.getColor(R.color.text_color), textColor.data)
        assertFalse(activity.isFinishing)
    }
}
