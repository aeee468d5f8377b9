/*
 * Drives a home-screen weather widget. The system callbacks onUpdate and onDeleted hand their work
 * to CoroutineHelper.launch. Each update first ensures a stored location record for the widget,
 * then pushes a layout and queues a follow-up job. The companion object holds the rendering code,
 * which can be called without a provider instance: renderCurrentWeather fills the layout from a
 * CurrentWeatherList, while showRefreshIcon and showErrorState patch only the status icon. Every
 * push binds three click targets again: configuration, a manual refresh through
 * WidgetUpdateIntentService, and opening MainActivity. The widget's stored settings in
 * WidgetDatabase decide which station is shown and whether weather text and wind appear.
 */
package eu.lansario.weather.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap

import app.config.BitmapUtils
import app.config.CoroutineHelper
import app.config.DateTimeUtils
import app.config.StringUtils
import app.config.WeatherIcon
import app.consent.mode.CurrentWeatherItem
import app.consent.mode.CurrentWeatherList
import app.consent.mode.ConsentMode as WindCondition
import app.consent.mode.WindHelper
import app.location.LocationHelper
import app.calbevex.FragmentType
import app.widget.WidgetDataHelper

import eu.lansario.weather.R
import eu.lansario.weather.configuration.CurrentWeatherWidgetConfigurationActivity
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.service.WidgetUpdateIntentService
import eu.lansario.weather.service.WidgetUpdateJobIntentService
import eu.lansario.weather.ui.activities.MainActivity

import app.geo.GeoPoint

import logging.Logger

import widget.calbevex.WidgetProviderBase

class WidgetCurrentWeatherProvider : WidgetProviderBase() {
    /**
     * Must be assigned before any callback runs; onUpdate and onDeleted read it inside their
     * launched blocks, and a read before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var db: WidgetDatabase

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The update runs inside the block given to CoroutineHelper.launch rather than directly in
        // the callback.
        CoroutineHelper.launch(this) {
            runUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        CoroutineHelper.launch(this) {
            // Drops the stored location row for every deleted id, one DAO call per id.
            for (id in appWidgetIds) {
                db.widgetLocationDao().deleteByWidgetId(id)
            }
        }
    }

    private fun runUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Order matters per widget: getOrCreateLocation makes sure a location row exists before
        // updateWidget, whose open-app intent reads that row again; the returned location is not
        // needed here.
        for (appWidgetId in appWidgetIds) {
            Logger.info("Performing update of Current Weather widget :$appWidgetId")
            WidgetDataHelper.getOrCreateLocation(context, db, appWidgetId)
            updateWidget(context, db, appWidgetManager, appWidgetId)
            scheduleUpdate(context, appWidgetId)
        }
    }

    private fun scheduleUpdate(context: Context, widgetId: Int) {
        // Queues the next fetch for this widget through WidgetUpdateJobIntentService; the second
        // argument is passed through as given.
        WidgetUpdateJobIntentService.enqueue(
            context,
            3,
            widgetId
        )
    }

    companion object renderer {
        /**
         * The request code is the widget id because PendingIntent matching ignores extras: with
         * one shared code, all widgets would share one intent, and FLAG_UPDATE_CURRENT would
         * overwrite the others' widgetId. From API 26 the service is started as a foreground
         * service, since background service starts are restricted there.
         */
        private fun buildUpdateIntent(context: Context, widgetId: Int): PendingIntent {
            val intent = Intent(context, WidgetUpdateIntentService::class.java)
                .putExtra("widgetId", widgetId)
                .setAction("runCurrentWeatherWidgetFetcher")
            return if (Build.VERSION.SDK_INT < 26) {
                PendingIntent.getService(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getForegroundService(
                    context,
                    widgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        }

        private fun buildOpenAppIntent(context: Context, db: WidgetDatabase, widgetId: Int): PendingIntent {
            // Decides which screen MainActivity opens: a location whose showCalbevex() is true
            // sends the CALBEVEX_FRAGMENT ordinal, otherwise CURRENT_WEATHER_FRAGMENT's. The
            // receiver must map the int back through the same enum order, so reordering
            // FragmentType changes the target.
            val fragmentIndex = if (WidgetDataHelper.getOrCreateLocation(context, db, widgetId).showCalbevex()) {
                FragmentType.CALBEVEX_FRAGMENT.ordinal
            } else {
                FragmentType.CURRENT_WEATHER_FRAGMENT.ordinal
            }
            // The extra keyed appWidgetIds carries a single int id, not an array.
            val intent = Intent(context, MainActivity::class.java)
                .putExtra("appWidgetIds", widgetId)
                .putExtra(context.getString(R.string.fragment), fragmentIndex)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        private fun buildConfigIntent(context: Context, widgetId: Int): PendingIntent {
            val intent = Intent(context, CurrentWeatherWidgetConfigurationActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("appWidgetId", widgetId)
            return PendingIntent.getActivity(
                context,
                widgetId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        private fun pushViews(
            context: Context,
            db: WidgetDatabase,
            views: RemoteViews,
            widgetId: Int,
            loading: Boolean
        ) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Every push binds the click intents again. A loading push only patches the shown
            // views, so the displayed weather data stays.
            if (loading) {
                bindClickActions(context, db, views, widgetId, loading)
                appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
            } else {
                renderAndUpdate(context, db, appWidgetManager, views, widgetId, false)
            }
        }

        private fun showIcon(context: Context, db: WidgetDatabase, iconRes: Int, widgetId: Int) {
            // A fresh layout with only the status icon set; it is pushed as loading, so the
            // partial update changes just this icon and the click targets.
            val views = RemoteViews(context.packageName, R.layout.weather_appwidget)
            views.setImageViewResource(R.id.status_action, iconRes)
            pushViews(context, db, views, widgetId, true)
        }

        private fun bindClickActions(
            context: Context,
            db: WidgetDatabase,
            views: RemoteViews,
            widgetId: Int,
            loading: Boolean
        ) {
            // Each widget gets its own PendingIntents, keyed by widget id, for the configure icon,
            // the status icon and the whole widget area.
            views.setOnClickPendingIntent(R.id.configure_with_icon, buildConfigIntent(context, widgetId))
            views.setOnClickPendingIntent(R.id.status_action, buildUpdateIntent(context, widgetId))
            views.setOnClickPendingIntent(R.id.widget, buildOpenAppIntent(context, db, widgetId))
            // Below API 31 the configure icon is shown; on 31 and above it is removed from the
            // layout with GONE.
            if (Build.VERSION.SDK_INT < 31) {
                views.setViewVisibility(R.id.configure_with_icon, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.configure_with_icon, View.GONE)
            }
        }

        private fun bindWeatherIcon(
            item: CurrentWeatherItem,
            context: Context,
            views: RemoteViews,
            metric: Boolean
        ) {
            // Despite its name this binds wind only. CALM and CHANGEABE use fixed drawables,
            // REGULAR draws an up arrow rotated by the direction in degrees, and an unmapped
            // (null) condition hides the indicator.
            when (WindHelper.toCondition(item.windDirection)) {
                WindCondition.CALM -> {
                    views.setImageViewResource(R.id.wind_accessory, R.drawable.ic_calm_white_24dp)
                    views.setViewVisibility(R.id.wind_accessory, View.VISIBLE)
                }
                WindCondition.CHANGEABE -> {
                    views.setImageViewResource(R.id.wind_accessory, R.drawable.ic_changeable_S_web_48dp)
                    views.setViewVisibility(R.id.wind_accessory, View.VISIBLE)
                }
                WindCondition.REGULAR -> {
                    val angle = WindHelper.toDegrees(item.windDirection)
                    // A REGULAR direction with no degree value clears the image and hides the
                    // view, so no stale arrow from an earlier push remains.
                    if (angle == null) {
                        views.setImageViewResource(R.id.wind_accessory, 0)
                        views.setViewVisibility(R.id.wind_accessory, View.GONE)
                    } else {
                        // The source arrow points up at 0 degrees; an angle of 90, for example,
                        // rotates it by 90 degrees before it is sent as a bitmap. The !! throws if
                        // the drawable bitmap cannot be loaded.
                        val src = BitmapUtils.loadDrawableBitmap(context, R.drawable.ic_arrow_up)!!
                        views.setImageViewBitmap(R.id.wind_accessory, BitmapUtils.rotate(src, angle.toFloat()))
                        views.setViewVisibility(R.id.wind_accessory, View.VISIBLE)
                    }
                }
                null -> views.setViewVisibility(R.id.wind_accessory, View.GONE)
            }

            val isCalm = WindHelper.isCalm(item.windDirection)
            // The speed is hidden for calm wind or a missing direction, even when a speed value
            // exists; otherwise it is formatted in metric or non-metric units as the metric flag
            // selects.
            if (isCalm || item.windDirection == null) {
                views.setViewVisibility(R.id.wind_speed, View.GONE)
            } else {
                views.setTextViewText(R.id.wind_speed, WindHelper.formatSpeed(item.windSpeed.toFloat(), metric))
                views.setViewVisibility(R.id.wind_speed, View.VISIBLE)
            }
        }

        fun updateWidget(
            context: Context,
            db: WidgetDatabase,
            appWidgetManager: AppWidgetManager,
            widgetId: Int
        ) {
            // Builds a fresh layout with only click actions bound; as a full update it replaces
            // whatever the widget showed, so weather fields fall back to the layout defaults until
            // renderCurrentWeather pushes data.
            val views = RemoteViews(context.packageName, R.layout.weather_appwidget)
            renderAndUpdate(context, db, appWidgetManager, views, widgetId, false)
        }

        private fun renderAndUpdate(
            context: Context,
            db: WidgetDatabase,
            appWidgetManager: AppWidgetManager,
            views: RemoteViews,
            widgetId: Int,
            loading: Boolean
        ) {
            bindClickActions(context, db, views, widgetId, loading)
            // updateAppWidget replaces the widget's whole view state with these views, unlike the
            // partial update used for loading pushes.
            appWidgetManager.updateAppWidget(widgetId, views)
        }

        fun showErrorState(context: Context, db: WidgetDatabase, widgetId: Int) {
            showIcon(context, db, R.drawable.ic_error_web, widgetId)
        }

        fun showRefreshIcon(context: Context, db: WidgetDatabase, loading: Boolean, widgetId: Int) {
            // A loading state shows the timelapse icon, otherwise the refresh icon; the rest of
            // the widget stays as shown.
            val iconRes = if (loading) R.drawable.ic_timelapse_24dp else R.drawable.ic_refresh_24dp
            showIcon(context, db, iconRes, widgetId)
        }

        fun renderCurrentWeather(
            db: WidgetDatabase,
            context: Context,
            currentWeather: CurrentWeatherList,
            metric: Boolean,
            widgetId: Int
        ) {
            val views = RemoteViews(context.getPackageName(), R.layout.weather_appwidget)

            // Per-widget settings: the chosen station id, whether the SYNOP text and wind may be
            // shown, and whether the device location takes precedence over the chosen station.
            val widgetLocation = WidgetDataHelper.getOrCreateLocation(context, db, widgetId)
            val stationName = widgetLocation.getStationName()
            val wwAllowed = widgetLocation.showSynopN()
            val windAllowed = widgetLocation.showWind()

            val station = resolveStation(context, currentWeather, stationName, widgetLocation.useCurrentLocation())

            if (station != null) {
                // station and temperature: visible
                val timeText = currentWeather.formatTime(context)
                val temperatureText = context.getString(R.string.temperature, StringUtils.formatFloat(station.temperature))

                views.setViewVisibility(R.id.station_name, View.VISIBLE)
                views.setViewVisibility(R.id.temperature, View.VISIBLE)
                views.setTextViewText(R.id.temperature, temperatureText)
                views.setTextViewText(R.id.station_name, station.stationName)
                views.setTextViewText(R.id.update_time, timeText)
                val audiblePhrases = station.synopWw
                // The description text appears only when it is allowed and present; every other
                // case hides it.
                if (wwAllowed) {
                    if (audiblePhrases != null) {
                        views.setTextViewText(R.id.widget_icon_description, audiblePhrases)
                        views.setViewVisibility(R.id.widget_icon_description, View.VISIBLE)
                    } else {
                        views.setViewVisibility(R.id.widget_icon_description, View.GONE)
                    }
                } else {
                    views.setViewVisibility(R.id.widget_icon_description, View.GONE)
                }

                if (windAllowed) {
                    bindWeatherIcon(station, context, views, metric)
                } else {
                    views.setViewVisibility(R.id.wind_speed, View.GONE)
                    views.setViewVisibility(R.id.wind_accessory, View.GONE)
                }
                // weather condition icon
                val iconResId = WeatherIcon.getIconRes(station.icon, DateTimeUtils.isDaytimeNow())
                // The drawable is wrapped and mutated before tinting, so the tint does not alter
                // the shared state of other drawables from the same resource, and it is then sent
                // as a bitmap. A null resource id or a null drawable hides the icon.
                val tintedIcon = if (iconResId == null) null else ContextCompat.getDrawable(context, iconResId)?.let { icon ->
                    DrawableCompat.wrap(icon).apply {
                        DrawableCompat.setTint(
                            mutate(),
                            ContextCompat.getColor(context, R.color.widget_condition_icon_tint)
                        )
                    }
                }
                if (tintedIcon != null) {
                    views.setImageViewBitmap(R.id.weather_icon, tintedIcon.toBitmap())
                    views.setViewVisibility(R.id.weather_icon, View.VISIBLE)
                } else {
                    views.setViewVisibility(R.id.weather_icon, View.GONE)
                }
            } else {
                // With no station, the name uses INVISIBLE and keeps its space in the layout, the
                // other values use GONE, and the weather icon slot shows the error drawable.
                views.setViewVisibility(R.id.station_name, View.INVISIBLE)
                views.setViewVisibility(R.id.widget_icon_description, View.GONE)
                views.setViewVisibility(R.id.temperature, View.GONE)
                views.setViewVisibility(R.id.wind_accessory, View.GONE)
                views.setViewVisibility(R.id.wind_speed, View.GONE)
                views.setImageViewResource(R.id.weather_icon, R.drawable.ic_error_web)
                views.setViewVisibility(R.id.weather_icon, View.VISIBLE)
            }
            // The status icon is reset to refresh in both branches, and the push with loading
            // false replaces the whole widget with these views plus fresh click bindings.
            views.setImageViewResource(R.id.status_action, R.drawable.ic_refresh_24dp)
            pushViews(context, db, views, widgetId, false)
        }

        private fun resolveStation(
            context: Context,
            currentWeather: CurrentWeatherList?,
            stationName: String?,
            useCurrentLocation: Boolean
        ): CurrentWeatherItem? {
            // A missing list gives null. When useCurrentLocation is set and a device location is
            // known, the nearest station is tried first. Any exception there, such as first() on
            // an empty list, is swallowed, and the name lookup runs instead, as it also does when
            // location is off or unavailable.
            if (currentWeather == null) return null
            var station: CurrentWeatherItem? = null
            if (useCurrentLocation) {
                val loc = LocationHelper.getLocation(context)
                if (loc != null) {
                    try {
                        station = nearestStation(currentWeather, loc)
                    } catch (ignored: Exception) {
                    }
                }
            }
            if (station == null) {
                station = stationByName(currentWeather, stationName)
            }
            return station
        }

        private fun nearestStation(currentWeather: CurrentWeatherList, loc: Location): CurrentWeatherItem? {
            // Takes the head of items after sortByDistance with the device's latitude and
            // longitude; first() throws NoSuchElementException on an empty list, which
            // resolveStation catches.
            currentWeather.sortByDistance(GeoPoint(loc.latitude, loc.longitude))
            return currentWeather.items.first()
        }

        private fun stationByName(currentWeather: CurrentWeatherList, stationName: String?): CurrentWeatherItem? {
            // Compares the stored station name against stationId, not the display name: a stored
            // value equal to one item's stationId picks that item, and no match gives null, which
            // renders the error state.
            return currentWeather.items.firstOrNull { it.stationId == stationName }
        }
    }
}
