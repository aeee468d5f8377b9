/*
 * Drives a radar home-screen widget that shows a snapshot image and its time. onUpdate makes sure
 * a config row exists for each widget id and pushes a bare radar layout with click targets through
 * the companion object (named views). It then enqueues a fetch, but only when the network is
 * unmetered or the user allows metered use. onDeleted and onRestored keep the widget config table
 * in step with the ids Android reports, and onRestored moves each config to its new id. The public
 * companion methods showRadar, showPlaceholder and showStatusIcon push full layouts through
 * applyViews, so the click targets are rebound on every push.
 */
package eu.lansario.weather.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.net.ConnectivityManagerCompat
import androidx.preference.PreferenceManager
import app.config.launchAsync
import app.calbevex.FragmentType
import app.widget.WidgetDataHelper
import eu.lansario.weather.R
import eu.lansario.weather.configuration.RadarWidgetConfigurationActivity
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.service.WidgetUpdateIntentService
import eu.lansario.weather.service.WidgetUpdateJobIntentService
import eu.lansario.weather.ui.activities.MainActivity
import javax.inject.Inject
import logging.Logger
import model.WidgetConfig
import widget.calbevex.CalbevexSnapshot
import widget.calbevex.RadarProviderBase

class WidgetRadarProvider : RadarProviderBase() {
    @Inject
    lateinit var db: WidgetDatabase

    /**
     * Returns true on an unmetered network; on a metered one it follows the user setting, whose
     * default comes from a boolean resource. Example: on a metered network with the setting false,
     * the result is false and the fetch is skipped.
     */
    private fun isUpdateAllowed(context: Context): Boolean {
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val allowMetered = sharedPref.getBoolean(context.getString(R.string.settings_allow_metered_key),
                context.resources.getBoolean(R.bool.settings_allow_metered_default))
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return !ConnectivityManagerCompat.isActiveNetworkMetered(manager) || allowMetered
    }

    /**
     * Unlike the calbevex loop, the network check runs for each id. When a fetch is refused, the
     * widget still keeps the bare layout pushed by refreshWidget.
     */
    private fun updateWidgets(database: WidgetDatabase, context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Perform this loop procedure for each widget that belongs to this
        // provider.
        for (appWidgetId in appWidgetIds) {
            Logger.info("Performing update of Radar widget :$appWidgetId")
            WidgetDataHelper.getOrCreateConfig(database, appWidgetId)
            views.refreshWidget(context, appWidgetManager, appWidgetId)
            if (isUpdateAllowed(context)) {
                startUpdateService(context, appWidgetId)
            } else {
                Logger.info("Widget update not allowed")
            }
        }
    }

    /**
     * The calbevex provider enqueues the same job service with 1 instead of 2.
     */
    private fun startUpdateService(
        context: Context,
        appWidgetId: Int
    ) {
        // start service to retrieve data
        WidgetUpdateJobIntentService.enqueue(
            context,
            2,
            appWidgetId
        )
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        launchAsync {

            for (id in appWidgetIds) {
                // Only widgetConfigDao rows are removed; the calbevex provider clears widgetDao
                // instead.
                db.widgetConfigDao.deleteByWidgetId(id)
            }
        }
    }

    /**
     * Ids are paired by index, so oldWidgetIds[i] maps to newWidgetIds[i]. The old row is read,
     * then deleted, then saved under the new id. If no row existed, config is null and nothing is
     * saved, though the delete still runs. Reading before deleting matters, because the reverse
     * order would always find nothing.
     */
    override fun onRestored(
        context: Context,
        oldWidgetIds: IntArray,
        newWidgetIds: IntArray
    ) {
        launchAsync {
            for (i in oldWidgetIds.indices) {
                val config: WidgetConfig? = db.widgetConfigDao.findByWidgetId(oldWidgetIds[i])
                db.widgetConfigDao.deleteByWidgetId(oldWidgetIds[i])

                config?.let {
                    config.setWidgetId(newWidgetIds[i])
                    WidgetDataHelper.saveConfig(db, config)
                }
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        launchAsync {
            updateWidgets(
                db,
                context,
                appWidgetManager,
                appWidgetIds
            )
        }
    }

    companion object views {
        /**
         * The request code is the widget id, which gives one PendingIntent per widget. It differs
         * from the calbevex version only in passing the radar fragment ordinal and using chained
         * builders.
         */
        private fun buildOpenAppIntent(
            context: Context,
            appWidgetId: Int
        ): PendingIntent {
            val openAppIntent = Intent(context, MainActivity::class.java)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId)
                    .putExtra(context.getString(R.string.fragment_key), FragmentType.RADAR_FRAGMENT.ordinal)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return PendingIntent.getActivity(
                context, appWidgetId, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        private fun buildConfigIntent(
            context: Context,
            appWidgetId: Int
        ): PendingIntent {
            // Symbol to open configuration screen
            val configIntent = Intent(context, RadarWidgetConfigurationActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            return PendingIntent.getActivity(
                context, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        private fun buildUpdateServiceIntent(
            context: Context,
            appWidgetId: Int
        ): PendingIntent {
            // The same service as the calbevex widget, but the action selects the radar fetch.
            val startWidgetUpdateIntent = Intent(context, WidgetUpdateIntentService::class.java)
                    .putExtra("widgetId", appWidgetId)
                    .setAction("runRadarWidgetFetcher")
            // The service is started directly below O and as a foreground service from O on;
            // FLAG_IMMUTABLE is set only on the newer branch.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                PendingIntent.getService(
                    context,
                    appWidgetId,
                    startWidgetUpdateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getForegroundService(
                    context,
                    appWidgetId,
                    startWidgetUpdateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        }

        /**
         * Click targets are attached first, then updateAppWidget replaces the whole widget view
         * with these RemoteViews.
         */
        private fun applyViews(
            context: Context,
            appWidgetManager: AppWidgetManager,
            views: RemoteViews,
            appWidgetId: Int
        ) {
            bindClickIntents(context, views, appWidgetId, false)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * A fresh radar layout with only the button icon is pushed as a full update, so any radar
         * image and time shown earlier are cleared.
         */
        private fun setWidgetIcon(context: Context, iconResId: Int, appWidgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.widget_radar)
            views.setImageViewResource(R.id.updateButton, iconResId)
            updateViews(context, views, appWidgetId)
        }

        /**
         * Image, time text and the idle icon are set in one layout, so a successful result also
         * moves the button off the loading icon.
         */
        fun showRadar(
            context: Context,
            radarData: CalbevexSnapshot,
            appWidgetId: Int
        ) {
            val views = RemoteViews(context.packageName, R.layout.widget_radar)
            views.setImageViewBitmap(R.id.radarImage, radarData.getImage())
            views.setTextViewText(R.id.time, radarData.formatDateTime(context))
            views.setImageViewResource(R.id.updateButton, R.drawable.png_widget_weather_dark_cloudy)
            updateViews(context, views, appWidgetId)
        }

        /**
         * Public, so code outside the companion can push its own RemoteViews and still get the
         * click targets bound.
         */
        fun updateViews(context: Context, remoteViews: RemoteViews, appWidgetId: Int) {
            val widgetManager = AppWidgetManager.getInstance(context)
            applyViews(context, widgetManager, remoteViews, appWidgetId)
        }

        /**
         * Shows only the fair-day icon. It goes through setWidgetIcon, so the radar image is
         * cleared.
         */
        fun showPlaceholder(context: Context, appWidgetId: Int) {
            setWidgetIcon(context, R.drawable.png_widget_weather_fair_day, appWidgetId)
        }

        fun showStatusIcon(
            context: Context,
            isLoading: Boolean,
            appWidgetId: Int
        ) {
            // Loading shows the cloudy icon and idle shows the dark cloudy one, the same icon
            // showRadar sets. Because this is a full update, switching to the loading icon removes
            // the current radar image.
            setWidgetIcon(context, if (isLoading) R.drawable.png_widget_weather_cloudy else R.drawable.png_widget_weather_dark_cloudy, appWidgetId)
        }

        private fun bindClickIntents(
            context: Context,
            views: RemoteViews,
            appWidgetId: Int,
            isError: Boolean
        ) {
            views.setOnClickPendingIntent(R.id.configure, buildConfigIntent(context, appWidgetId))
            views.setOnClickPendingIntent(R.id.updateButton, buildUpdateServiceIntent(context, appWidgetId))
            // Tapping the radar area opens the app on the radar fragment, while updateButton
            // starts the radar fetch.
            views.setOnClickPendingIntent(R.id.radarContainer, buildOpenAppIntent(context, appWidgetId))

            // the configure button is hidden on S+
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                views.setViewVisibility(R.id.configure, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.configure, View.GONE);
            }
        }

        /**
         * Pushes the bare radar layout with its click targets; updateWidgets calls this before it
         * decides whether to fetch.
         */
        fun refreshWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.widget_radar)
            applyViews(context, appWidgetManager, views, appWidgetId)
        }
    }
}
