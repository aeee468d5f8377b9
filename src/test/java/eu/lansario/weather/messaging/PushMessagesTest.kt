package eu.lansario.weather.messaging

import android.app.Application
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.JobIntentService
import app.config.AppUtils
import app.settings.SettingsStore
import com.google.firebase.messaging.RemoteMessage
import com.welnevo.sdk.framework.TUSdk
import eu.lansario.weather.services.AppUpgradedReceiver
import eu.lansario.weather.ui.activities.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** What each push topic does, and the app-upgrade hook. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushMessagesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun receive(topic: String, vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyPushMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", topic)
            data.forEach { putString(it.first, it.second) }
        }))
    }

    @Test
    fun anUpdateIsOfferedOnlyForANewerVersion() {
        receive("/topics/appUpdate", "app_version" to AppUtils.getVersionCode().toString())
        assertNull(notifications.getNotification(3))
        receive("/topics/appUpdate", "app_version" to (AppUtils.getVersionCode() + 1).toString())
        val intent = shadowOf(notifications.getNotification(3).contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.data.toString().endsWith("id=" + app.packageName))
    }

    @Test
    fun aMessageOpensTheHomeWithItsTextAndLinkUnlessMeantForAnotherVersion() {
        receive("/topics/globalSimple", "title" to "T", "body" to "B", "url" to "u",
            "app_version" to (AppUtils.getVersionCode() + 1).toString())
        assertNull(notifications.getNotification(2))

        receive("/topics/globalSimple", "title" to "T", "body" to "B", "url" to "u")
        val intent = shadowOf(notifications.getNotification(2).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("B", intent.getStringExtra("notificationMessage"))
        assertEquals("u", intent.getStringExtra("notificationLink"))
    }

    @Test
    fun aDelayedMessageComesWithinFiveMinutes() {
        receive("/topics/globalSimpleDelayed", "title" to "T", "body" to "B")
        assertNull(notifications.getNotification(2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals("B", shadowOf(notifications.getNotification(2).contentIntent).savedIntent
            .getStringExtra("notificationMessage"))
    }

    @Test
    fun aWarningsUpdateQueuesTheWarningsDownload() {
        // JobIntentService keeps the job scheduler of the first application it met
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").clear()
        receive("/topics/warningsUpdate")
        val jobs = app.getSystemService(JobScheduler::class.java).allPendingJobs
        assertEquals(listOf(10), jobs.map { it.id })
    }

    @Test
    fun anUpgradeStartsTheConnectivityAssistantWhenItMayCollect() {
        runBlocking { SettingsStore(app).setEnabled(true) }
        AppUpgradedReceiver().onReceive(app, Intent("android.intent.action.MY_PACKAGE_REPLACED"))
        assertTrue(TUSdk.isInitialized())
    }
}
