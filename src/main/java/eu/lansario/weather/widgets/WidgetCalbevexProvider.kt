/*
 * Drives a home-screen widget that shows a calbevex meteogram image. Android calls onUpdate and
 * onDeleted on the provider, and both run their work inside launchAsync. onUpdate makes sure a
 * settings row exists for each widget id, pushes a bare layout with click handlers through the
 * companion object (named views), then enqueues a background fetch. The public companion methods
 * showIconState, showStatusIcon and showCalbevex push icons or a rendered meteogram at a later
 * point. Every full update goes through applyViews, so the configure, update and refresh targets
 * are rebound on each push; only the loading-icon path in showIconState patches the views in
 * place.
 */
package eu.lansario.weather.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import app.config.launchAsync
import app.calbevex.FragmentType
import app.widget.WidgetDataHelper
import eu.lansario.weather.R
import eu.lansario.weather.configuration.CalbevexWidgetConfigurationActivity
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.service.WidgetUpdateIntentService
import eu.lansario.weather.service.WidgetUpdateJobIntentService
import eu.lansario.weather.ui.activities.MainActivity
import javax.inject.Inject
import logging.Logger
import model.Meteogram2
import widget.calbevex.CalbevexProviderBase
import widget.calbevex.CalbevexWidgetLayout

class WidgetCalbevexProvider : CalbevexProviderBase() {
    /**
     * Set by injection before the callbacks read it; as with any lateinit, reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var db: WidgetDatabase

    /**
     * Called only from onUpdate inside launchAsync. Each id is handled on its own, and an empty
     * array does nothing.
     */
    private fun updateWidgets(database: WidgetDatabase, context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Perform this loop procedure for each widget that belongs to this
        // provider.
        for (appWidgetId in appWidgetIds) {
            Logger.info("Performing update of Calbevex widget :$appWidgetId")
            // Runs before the layout push and the enqueue, so a brand-new widget id has its
            // settings row before any fetch for it is queued.
            WidgetDataHelper.getOrCreateSettings(context, database, appWidgetId)
            // Here views is the companion object, not a RemoteViews. This resets the widget to the
            // bare precipitation layout with click targets bound, so an image shown earlier
            // disappears until new data is pushed.
            views.refreshWidget(context, appWidgetManager, appWidgetId)
            startUpdateService(context, appWidgetId)
        }
    }

    /**
     * Each call enqueues one job carrying the widget id, so an update for three ids queues three
     * jobs.
     */
    private fun startUpdateService(
        context: Context,
        appWidgetId: Int
    ) {
        // start service to retrieve data
        WidgetUpdateJobIntentService.enqueue(
            context,
            1,
            appWidgetId
        )
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Only widgetDao rows keyed by these ids are deleted; the DAO calls run inside launchAsync
        // rather than directly in the callback.
        launchAsync {
            for (id in appWidgetIds) {
                db.widgetDao.deleteByWidgetId(id)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        launchAsync {
            updateWidgets(db, context, appWidgetManager, appWidgetIds)
        }
    }

    companion object views {
        /**
         * The request code is the widget id, so each widget gets its own PendingIntent. With
         * FLAG_UPDATE_CURRENT, building it again for the same id replaces the extras of the
         * existing one instead of adding another. The fragment extra is the enum ordinal, so
         * reordering FragmentType changes what MainActivity receives.
         */
        private fun buildOpenAppIntent(
            context: Context,
            appWidgetId: Int
        ): PendingIntent {
            val openAppIntent = Intent(context, MainActivity::class.java)
            openAppIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId)
            openAppIntent.putExtra(
                context.getString(R.string.fragment_key),
                FragmentType.CALBEVEX_FRAGMENT.ordinal
            )
            openAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return PendingIntent.getActivity(
                context, appWidgetId, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Also keyed by widget id. It cannot match the open-app intent of the same id because the
         * target component differs.
         */
        private fun buildConfigIntent(
            context: Context,
            appWidgetId: Int
        ): PendingIntent {
            // Symbol to open configuration screen
            val configIntent = Intent(context, CalbevexWidgetConfigurationActivity::class.java)
            configIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            return PendingIntent.getActivity(
                context,
                appWidgetId,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        private fun buildUpdateServiceIntent(
            context: Context,
            appWidgetId: Int
        ): PendingIntent {
            // The action picks the calbevex fetch. The radar widget sends the same service a
            // different action.
            val startWidgetUpdateIntent = Intent(context, WidgetUpdateIntentService::class.java)
                .putExtra("widgetId", appWidgetId)
                .setAction("runCalbevexWidgetFetcher")
            // Below Android O the service is started directly. From O on, getForegroundService
            // starts it as a foreground service, and FLAG_IMMUTABLE is added only on that branch.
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
         * The single path for full pushes. Click handlers are attached to the given RemoteViews
         * first, then updateAppWidget replaces the widget's whole view with it.
         */
        private fun applyViews(
            context: Context,
            appWidgetManager: AppWidgetManager,
            views: RemoteViews,
            appWidgetId: Int,
            isError: Boolean
        ) {
            bindClickIntents(context, views, appWidgetId, isError)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Same as applyViews, but it looks up the AppWidgetManager itself for callers that only
         * hold a Context.
         */
        private fun updateViews(
            context: Context,
            views: RemoteViews,
            appWidgetId: Int,
            isError: Boolean
        ) {
            val widgetManager = AppWidgetManager.getInstance(context)
            applyViews(context, widgetManager, views, appWidgetId, isError)
        }

        /**
         * Shows the calbevex in the widget
         *
         * @param context         the context
         * @param isDark          whether the widget uses the dark theme
         * @param appWidgetId     the widgetId
         */
        fun showCalbevex(context: Context, isDark: Boolean, data: Meteogram2, calbevexImage: Bitmap, appWidgetId: Int) {
            // CalbevexWidgetLayout builds the layout, and the full update replaces any icon-only
            // view that was pushed before it.
            val views: RemoteViews = CalbevexWidgetLayout.createViews(context, isDark, data, calbevexImage)
            updateViews(context, views, appWidgetId, false)
        }

        /**
         * The dark theme shows the fair-day icon, the light one the dark-day icon.
         */
        fun showStatusIcon(context: Context, isDark: Boolean, appWidgetId: Int) {
            if (isDark) {
                setWidgetIcon(context, R.drawable.png_widget_weather_fair_day, appWidgetId)
            } else {
                setWidgetIcon(context, R.drawable.png_widget_weather_dark_day, appWidgetId)
            }
        }

        private fun setWidgetIcon(context: Context, iconResId: Int, appWidgetId: Int) {
            // This is a fresh layout with only the icon set. Because the update replaces the whole
            // view, a calbevex image shown earlier is not kept.
            val views = RemoteViews(context.packageName, R.layout.widget_precipitation)
            views.setImageViewResource(R.id.updateButton, iconResId)
            updateViews(context, views, appWidgetId, true)
        }

        fun showIconState(
            context: Context,
            isDark: Boolean,
            isLoading: Boolean,
            appWidgetId: Int
        ) {
            // A fresh layout is built on every call, so only the button icon is set on it.
            val views = RemoteViews(context.packageName, R.layout.widget_precipitation)
            // There are four icons: loading/idle crossed with dark/light theme. The "_alt"
            // variants are for the idle state.
            if (isLoading) {
                if (isDark) {
                    views.setImageViewResource(R.id.updateButton, R.drawable.png_widget_weather_cloudy)
                } else {
                    views.setImageViewResource(R.id.updateButton, R.drawable.png_widget_weather_dark_cloudy)
                }
            } else {
                if (isDark) {
                    views.setImageViewResource(R.id.updateButton, R.drawable.png_widget_weather_cloudy_alt)
                } else {
                    views.setImageViewResource(R.id.updateButton, R.drawable.png_widget_weather_dark_cloudy_alt)
                }
            }
            // A loading push only patches the icon, so the shown meteogram stays while it loads.
            if (isLoading) {
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views)
            } else {
                // The idle push is a full update from this fresh layout. Unlike the loading
                // branch, it drops the meteogram image and rebinds the click targets.
                updateViews(context, views, appWidgetId, false)
            }
        }

        /**
         * There are three targets: configure opens the settings activity, updateButton fires the
         * fetch service and refresh opens MainActivity.
         */
        private fun bindClickIntents(
            context: Context,
            views: RemoteViews,
            appWidgetId: Int,
            isError: Boolean
        ) {
            views.setOnClickPendingIntent(R.id.configure, buildConfigIntent(context, appWidgetId))
            views.setOnClickPendingIntent(R.id.updateButton, buildUpdateServiceIntent(context, appWidgetId))
            // The refresh view opens the app on the calbevex screen. It does not start a fetch.
            views.setOnClickPendingIntent(R.id.refresh, buildOpenAppIntent(context, appWidgetId))

            // the configure button is hidden on S+
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                views.setViewVisibility(R.id.configure, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.configure, View.GONE);
            }
        }

        /**
         * Pushes an empty precipitation layout that has only its click targets; the provider's
         * update loop calls this before queuing a fetch.
         */
        fun refreshWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.widget_precipitation)
            applyViews(context, appWidgetManager, views, appWidgetId, false)
        }
    }
}
