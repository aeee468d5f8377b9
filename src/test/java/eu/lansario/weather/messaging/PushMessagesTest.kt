/*
 * Builds the push messaging service with Robolectric and feeds it a RemoteMessage made from a
 * Bundle holding a "from" topic and data pairs. It then reads posted notifications by id from the
 * shadow NotificationManager: id 3 for update offers, id 2 for simple messages. Each version check
 * compares the message's app_version with AppUtils.getVersionCode.
 */
package eu.lansario.weather.messaging

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.config.AppUtils
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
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

/** The version rules of the push topics and the delayed message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushMessagesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Declared as a getter, so every read fetches the shadow's current state after the latest
     * message.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Each call creates and starts a fresh service instance. The "from" entry becomes the topic
     * the RemoteMessage reports, and each pair becomes a data entry.
     */
    private fun receive(topic: String, vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyPushMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", topic)
            data.forEach { putString(it.first, it.second) }
        }))
    }

    @Test
    fun anUpdateIsOfferedOnlyForANewerVersion() {
        // With the running version no update is offered. With version plus one, notification 3
        // opens an ACTION_VIEW intent whose data ends in "id=" followed by the package name.
        receive("/topics/appUpdate", "app_version" to AppUtils.getVersionCode().toString())
        assertNull(notifications.getNotification(3))
        receive("/topics/appUpdate", "app_version" to (AppUtils.getVersionCode() + 1).toString())
        val intent = shadowOf(notifications.getNotification(3).contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.data.toString().endsWith("id=" + app.packageName))
    }

    @Test
    fun aMessageMeantForAnotherVersionIsDropped() {
        // A simple message whose app_version is one above the running version posts nothing. With
        // the equal version, notification 2 carries the body "B" in the extra
        // "notificationMessage".
        receive("/topics/globalSimple", "title" to "T", "body" to "B",
            "app_version" to (AppUtils.getVersionCode() + 1).toString())
        assertNull(notifications.getNotification(2))
        receive("/topics/globalSimple", "title" to "T", "body" to "B",
            "app_version" to AppUtils.getVersionCode().toString())
        assertEquals("B", shadowOf(notifications.getNotification(2).contentIntent).savedIntent
            .getStringExtra("notificationMessage"))
    }

    @Test
    fun aDelayedMessageComesWithinFiveMinutes() {
        receive("/topics/globalSimpleDelayed", "title" to "T", "body" to "B")
        // The delayed topic posts nothing at once. Only after the main looper is advanced by five
        // minutes does notification 2 appear.
        assertNull(notifications.getNotification(2))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals("B", shadowOf(notifications.getNotification(2).contentIntent).savedIntent
            .getStringExtra("notificationMessage"))
    }


}
