/*
 * Builds, but does not post, the notification for a message to the user. The caller posts the
 * returned Notification itself.
 */
package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import eu.lansario.weather.R

/** The notification of a message to the users; a tap opens the app, which shows the message. */
object MessageNotifier {

    private const val CHANNEL_ID = "messages"

    fun createNotification(context: Context, pendingIntent: PendingIntent, title: String?): Notification {
        // Channels exist only from API 26. Creating a channel that already exists keeps the user's
        // settings for it, so the call can repeat on every notification.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.message),
                    NotificationManager.IMPORTANCE_DEFAULT))
        }
        // A null title falls back to the generic message string. Auto-cancel removes the
        // notification once it is tapped.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_warning_white)
            .setContentTitle(title ?: context.getString(R.string.message))
            .setContentText(context.getString(R.string.open_full_message))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }
}
