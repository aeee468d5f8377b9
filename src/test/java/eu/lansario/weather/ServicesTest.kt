/*
 * Robolectric tests that reach the push-message service, the warnings download and the upgrade
 * receiver through intents. push starts the app and builds MyPushMessagingService with an intent
 * whose string extras carry the message's data pairs. The tests then check the result through the
 * shadowed NotificationManager, the JobScheduler's pending jobs, a launched MainActivity, or the
 * SDK's initialized flag. The warnings test runs the queued work itself on a separate thread,
 * after clearing JobIntentService's static enqueuer map.
 */
package eu.lansario.weather

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import app.calbevex.UserMessageDialog
import app.forecast.LocalApi
import app.settings.SettingsStore
import com.welnevo.sdk.framework.TUSdk
import eu.lansario.weather.AppHost.settle
import eu.lansario.weather.messaging.MyPushMessagingService
import eu.lansario.weather.service.WarnDownloadService
import eu.lansario.weather.ui.activities.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/** The push-message service, the warnings download and the upgrade receiver, each reached through its intent. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule val api = LocalApi()

    private val app = RuntimeEnvironment.getApplication() as LansarioApplication
    /**
     * Notifications are read by id: 2 after a user push and 1 after the warnings download.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val now = System.currentTimeMillis() / 1000

    /**
     * Each pair becomes a string extra. startCommand(0, 1) passes no flags and start id 1, and
     * settle lets the posted work finish.
     */
    private fun push(vararg data: Pair<String, String>) {
        AppHost.startApp()
        val message = Intent().apply { data.forEach { (k, v) -> putExtra(k, v) } }
        Robolectric.buildService(MyPushMessagingService::class.java, message).create().startCommand(0, 1)
        settle()
    }

    @Test
    fun aPushMessageIsNotifiedAndOpensTheHomeWithTheMessage() {
        runBlocking { SettingsStore(app).setAppOpenCount(1) }
        push("from" to "/topics/globalSimple", "title" to "Storm", "body" to "Storm tonight", "url" to "https://example.org")
        // The content intent is a PendingIntent. Its shadow's savedIntent is the Intent it would
        // start, which must name MainActivity.
        val opens = shadowOf(notifications.getNotification(2).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)

        // Launching with that intent must show the body in user_message_dialog under the
        // message_content argument.
        val home = AppHost.launchMain(opens)
        val dialog = home.supportFragmentManager.findFragmentByTag("user_message_dialog") as UserMessageDialog
        assertEquals("Storm tonight", dialog.requireArguments().getString("message_content"))
    }

    @Test
    fun aWarningsPushQueuesTheDownloadWhichStoresAndNotifiesTheWarnings() {
        // Selects region BA, the key that warnings.json uses below. commit writes synchronously,
        // so the download sees the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet(app.getString(R.string.settings_notification_cities), setOf("BA")).commit()
        api.write("warnings.json", """[{"key":"BA","warnings":[{"event":{"key":"BURKA","description":"Storm"},"level":2,
            "text":"Storm text","start":$now,"end":${now + 21600}}]}]""")
        // JobIntentService keeps its queue per service class across tests, bound to an earlier test's scheduler.
        (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        push("from" to "/topics/warningsUpdate")
        // single() fails if the push queued no job or more than one.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(WarnDownloadService::class.java.name, job.service.className)

        // The system hands the queued work to the service on a worker thread.
        val service = Robolectric.buildService(WarnDownloadService::class.java).create().get()
        // onHandleWork is protected, so reflection opens it. It runs on its own thread, and the
        // test waits up to 20 seconds for that thread to end.
        val work = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        val worker = thread { work.invoke(service, Intent()) }
        settle(20_000) { !worker.isAlive }
        assertTrue(notifications.getNotification(1) != null)
    }

    @Test
    fun theUpgradeBroadcastStartsTheConnectivityAssistantWhenItMayCollect() {
        AppHost.startApp()
        // The setting is turned on before the broadcast is sent.
        runBlocking { SettingsStore(app).setEnabled(true) }
        // Clears the static initialized flag, so the assertion can only pass if the broadcast
        // initializes the SDK.
        TUSdk::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        // setPackage restricts the upgrade broadcast to this app's receivers.
        app.sendBroadcast(Intent("android.intent.action.MY_PACKAGE_REPLACED").setPackage(app.packageName))
        settle()
        assertTrue(TUSdk.isInitialized())
    }
}
