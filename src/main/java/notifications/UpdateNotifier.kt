/*
 * Builds the update-available notification for the caller to post; this object never posts it
 * itself. The same string serves as both the channel's name and the notification's title.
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

/** The notification that a newer version of the app is available; a tap opens its store page. */
object UpdateNotifier {

    private const val CHANNEL_ID = "app_update"

    fun createNotification(context: Context, pendingIntent: PendingIntent): Notification {
        // Notification channels exist only on API 26 and later. Recreating this channel each time
        // leaves any importance the user has changed as it is.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.dialog_title_update_app_available),
                    NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The text asks the user to update. Tapping the notification fires the given intent, and
        // auto-cancel then dismisses it.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_refresh_24dp)
            .setContentTitle(context.getString(R.string.dialog_title_update_app_available))
            .setContentText(context.getString(R.string.dialog_pleaseupdatetolatestversion))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }
}
