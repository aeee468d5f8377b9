/*
 * Receives Firebase Cloud Messaging pushes and acts on each one according to the topic it came
 * from. onMessageReceived reads the optional title, body, url and app_version from the data
 * payload, then dispatches on the sender. The update topic posts a store notification, and the
 * message topics post a notification that opens MainActivity, in one case after a random delay.
 * The warnings topic queues WarnDownloadService, and the remote-config topic fetches and activates
 * FirebaseRemoteConfig. No state is kept between messages apart from the shared logger.
 */
package eu.lansario.weather.messaging

import notifications.MessageNotifier
import notifications.UpdateNotifier
import app.config.AppUtils
import timber.log.Timber
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import eu.lansario.weather.service.WarnDownloadService
import eu.lansario.weather.ui.activities.MainActivity

class MyPushMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        logger.d("From: " + remoteMessage.from + ", priority: " + remoteMessage.priority + ", collapseKey: " + remoteMessage.collapseKey + "}")

        // All four stay null when the data payload is empty, so the version checks below let the
        // message through and the notification gets null text.
        var title: String? = null
        var body: String? = null
        var url : String? = null
        var appVersion : Int? = null

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            logger.d("Message data payload: %s", remoteMessage.data)
            title = remoteMessage.data["title"]
            body = remoteMessage.data["body"]
            url = remoteMessage.data["url"]
            // A non-numeric app_version makes toInt throw NumberFormatException, which ends
            // onMessageReceived before any dispatch.
            appVersion = remoteMessage.data["app_version"]?.toInt()
        }

        // For topic messages FCM reports the sender as /topics/<name>. For example, app_version 42
        // on appUpdate notifies only while the installed version code is below 42.
        when (remoteMessage.from) {
            "/topics/appUpdate" -> if (appVersion != null && appVersion > AppUtils.getVersionCode()) showUpdateNotification()
            "/topics/globalSimple" -> {
                // This is an exact match: a message with app_version reaches only that version
                // code, while one without it reaches every version.
                if (appVersion != null && appVersion != AppUtils.getVersionCode()) {
                    logger.d("Notification intended for version: %s", appVersion)
                    return
                }
                showMessageNotification(title, body, url)
            }
            "/topics/globalSimpleDelayed" -> {
                if (appVersion != null && appVersion != AppUtils.getVersionCode()) {
                    logger.d("Notification intended for version: %s", appVersion)
                    return
                }
                // randomized delay within 30 seconds to 5 minutes
                val delay = AppUtils.randomInt(30, 300) * 1000

                // The callback runs on the main thread. It is held only in this process's memory,
                // so it is lost if the process ends before the delay passes.
                Handler(Looper.getMainLooper()).postDelayed({
                     showMessageNotification(title, body, url)
                    }, delay.toLong()
                )
                logger.d("Notification scheduled : %s", delay)
            }
            "/topics/warningsUpdate" -> startWarningsUpdate(applicationContext)
            "/topics/remoteConfigInstantUpdate" -> {
                logger.d("Triggering FirebaseRemoteConfig instant update")
                fetchRemoteConfig()
            }
            // messages without a sender are ignored
            null -> return
            else -> {
                logger.e("Unknown topic: %s", remoteMessage.from)
            }
        }
    }

    private fun fetchRemoteConfig() {
        // fetch(0) sets the minimum interval to zero seconds, so cached values are not reused.
        // Activation happens only in the completion listener.
        FirebaseRemoteConfig.getInstance().fetch(0).addOnCompleteListener { task: Task<Void> ->  handleRemoteConfigFetch(task) }
    }

    private fun handleRemoteConfigFetch(task: Task<Void>) {
        if (task.isSuccessful) {
            // activate makes the fetched values visible to getters. An unsuccessful fetch leaves
            // the active values as they were.
            FirebaseRemoteConfig.getInstance().activate()
            logger.d("FirebaseRemoteConfig activateFetched()")
        } else {
            logger.d("FirebaseRemoteConfig fetch() unsuccessful")
        }
    }

    private fun showUpdateNotification() {
        val appPackageName = applicationContext.packageName
        var intent: Intent
        try {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        } catch (e: ActivityNotFoundException) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName"))
        }

        // FLAG_ONE_SHOT lets the pending intent be sent once, and FLAG_IMMUTABLE keeps its intent
        // from being changed by the sender.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        // Notification id 3 is fixed, so a new update notification replaces one that is still
        // shown.
        val notification = UpdateNotifier.createNotification(this, pendingIntent!!)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(3, notification)
    }

    private fun showMessageNotification(title: String?, message: String?, url: String?) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes activities above an existing MainActivity in the task. The message and
        // link travel as the notificationMessage and notificationLink extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("notificationMessage", message)
        intent.putExtra("notificationLink", url)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        // Notification id 2 is fixed, so each new message replaces the previous one instead of
        // stacking.
        val notification = MessageNotifier.createNotification(this, pendingIntent!!, title)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(2, notification)
    }

    private fun startWarningsUpdate(context: Context) {
        // This only queues the job; the download runs later in WarnDownloadService.onHandleWork on
        // the job's worker thread.
        WarnDownloadService.enqueueWork(context)
    }

    companion object {

        /**
         * Timber.Forest forwards to the planted trees; with none planted, log calls do nothing.
         */
        private val logger = Timber.Forest
    }
}
