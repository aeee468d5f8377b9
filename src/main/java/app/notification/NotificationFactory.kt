/*
 * Builds the app's two notifications: one that lists warning titles and opens the launch activity
 * on tap, and a plain one for a widget update service running in the foreground. Each builder
 * first creates its channel, because on API 26 and higher a notification needs an existing
 * channel.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import eu.lansario.weather.R
import model.ItemRecord

object NotificationFactory {

    /**
     * The widget channel id is fixed here. The warnings channel id is read from resources.
     */
    private const val WIDGET_CHANNEL_ID = "widget_update"

    /** The notification of new warnings: their titles; a tap opens the app. */
    fun build(context: Context, warnings: List<ItemRecord>): Notification {
        val channelId = context.getString(R.string.notification_channel_id)
        createChannel(context, channelId, context.getString(R.string.warnings), NotificationManager.IMPORTANCE_DEFAULT)
        // Titles are joined with ", ", and a null title adds an empty piece. Titles "A" and null
        // give "A, ".
        val text = warnings.joinToString(", ") { it.title.orEmpty() }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // The big text style lets the expanded notification show the whole list. Auto cancel
        // dismisses the notification when it is tapped.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_warning_white)
            .setContentTitle(context.getString(R.string.warnings))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .build()
    }

    /** The notification a widget update service shows while it runs in the foreground. */
    fun buildNotification(context: Context): Notification {
        // Low importance makes the channel's notifications silent.
        createChannel(context, WIDGET_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        return NotificationCompat.Builder(context, WIDGET_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_refresh_24dp)
            .setContentTitle(context.getString(R.string.app_name))
            .build()
    }

    private fun createChannel(context: Context, id: String, name: String, importance: Int) {
        // Channels exist only from API 26. Below that, creating one is skipped and the builder
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(id, name, importance))
        }
    }
}
