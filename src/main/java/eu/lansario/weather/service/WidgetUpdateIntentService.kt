/*
 * Processes widget refresh jobs sent as intents: the intent action picks radar, current-weather or
 * calbevex, and the "widgetId" extra names the widget. onHandleIntent logs a "widget_job"
 * analytics event and then blocks on the matching suspend routine. Each routine marks the widget
 * as refreshing and fetches fresh data through an injected repository or loader. It then renders
 * the result, or shows an error, status-icon or placeholder view when the fetch or a later step
 * fails. The injected fields are lateinit, so reading one before injection throws.
 */
package eu.lansario.weather.service

import app.notification.NotificationFactory
import app.config.FetchResult
import app.config.LocationMarkerRenderer
import app.forecast.CurrentWeatherRepository
import app.forecast.RadarRepository
import app.location.LocationHelper
import app.settings.SettingsStore
import app.widget.WidgetDataHelper
import app.widget2.CalbevexImageLoader
import app.widget2.RadarWidgetUpdater
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import androidx.core.app.ServiceCompat
import eu.lansario.weather.db.CalbevexDatabase
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.widgets.WidgetCurrentWeatherProvider
import eu.lansario.weather.widgets.WidgetCalbevexProvider
import eu.lansario.weather.widgets.WidgetRadarProvider
import app.analytics.AnalyticsTracker
import api.WebService
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import logging.Logger
import okhttp3.OkHttpClient
import widget.calbevex.CalbevexCache
import widget.calbevex.CalbevexSnapshot

/** Background service that handles widget update intents (calbevex, radar, and current weather). */
class WidgetUpdateIntentService : WidgetUpdateServiceBase(WidgetUpdateIntentService::class.java.simpleName) {
    /**
     * Read for the update time, location display, calbevex theme and radar cropping.
     */
    @Inject
    lateinit var prefs: SettingsStore

    /**
     * Its locality DAO supplies the rows that build the current-weather model.
     */
    @Inject
    lateinit var db: RuntimeDatabase

    @Inject
    lateinit var calbevexDb: CalbevexDatabase

    /**
     * Per-widget store: it is passed to the renderers and used to get or create each widget's
     * config.
     */
    @Inject
    lateinit var database: WidgetDatabase

    @Inject
    lateinit var service: WebService

    @Inject
    lateinit var okHttpClient: OkHttpClient

    @Inject
    lateinit var repository: RadarRepository

    @Inject
    lateinit var currentWeatherRepository: CurrentWeatherRepository

    @Inject
    lateinit var analytics: AnalyticsTracker

    public override fun onCreate() {
        super.onCreate()
        // Below API 26 no foreground notification is posted; above it the service runs under
        // notification id 4 with the data-sync type.
        if (Build.VERSION.SDK_INT >= 26) {
            ServiceCompat.startForeground(
                this,
                4,
                NotificationFactory.buildNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        }
    }

    override fun onHandleIntent(workIntent: Intent?) {
        // A null intent throws here, before any branch is checked.
        val jobType = workIntent!!.action
        Logger.info("onHandleIntent jobType=$jobType")

        // Each branch needs non-null extras; with none, control falls through the remaining
        // checks, which cannot match the same action, so the job is dropped.
        if (JOB_RUN_RADAR_WIDGET_FETCHER == jobType) {
            val extras = workIntent.extras
            if (extras != null) {
                val parameters = Bundle()
                parameters.putString("widget_type", "radar")
                analytics.logEvent("widget_job", parameters)
                // getInt yields 0 when the key is absent, so a missing id targets widget 0.
                val widgetId = extras.getInt("widgetId")
                // runBlocking holds the worker thread until the suspend update finishes; the
                // return skips the later action checks.
                runBlocking { updateRadar(widgetId) }
                return
            }
        }

        if (JOB_RUN_CURRENT_WEATHER_WIDGET_FETCHER == jobType) {
            val extras = workIntent.extras
            if (extras != null) {
                val parameters = Bundle()
                parameters.putString("widget_type", "current_weather")
                analytics.logEvent("widget_job", parameters)
                val widgetId = extras.getInt("widgetId")
                runBlocking { updateCurrentWeather(widgetId) }
                return
            }
        }

        if (JOB_RUN_CALBEVEX_WIDGET_FETCHER == jobType) {
            val extras = workIntent.extras
            if (extras != null) {
                val parameters = Bundle()
                parameters.putString("widget_type", "calbevex")
                analytics.logEvent("widget_job", parameters)
                val widgetId = extras.getInt("widgetId")
                runBlocking { updateCalbevex(widgetId) }
            }
        }
    }

    /**
     * The refresh icon is shown first; a failed refresh switches to the error state, and a null
     * model from buildCurrentWeather leads to no render call.
     */
    private suspend fun updateCurrentWeather(appWidgetId: Int) {
        WidgetCurrentWeatherProvider.renderer.showRefreshIcon(this, database, true, appWidgetId)
        val refreshed = currentWeatherRepository.refreshCurrentWeather()
        if (!refreshed) {
            WidgetCurrentWeatherProvider.renderer.showErrorState(this, database, appWidgetId)
            return
        }
        val updateTime = prefs.getCurrentWeatherUpdateTime()
        // Combines the stored update time with all localities and their names.
        val cw = WidgetDataHelper.buildCurrentWeather(
            updateTime,
            db.localityDao().loadAll(),
            db.localityDao().loadNames()
        )
        if (cw != null) {
            val showLocation = prefs.getShowLocation()
            WidgetCurrentWeatherProvider.renderer.renderCurrentWeather(
                database, this, cw, showLocation, appWidgetId
            )
        }
    }

    /**
     * A fresh loader is built on each call from this widget's config, so settings changes apply on
     * the next run.
     */
    @Suppress("DEPRECATION")
    private suspend fun updateCalbevex(appWidgetId: Int) {
        val darkTheme = prefs.isCalbevexDarkTheme()
        WidgetCalbevexProvider.views.showIconState(this, darkTheme, true, appWidgetId)
        val config = WidgetDataHelper.getOrCreateSettings(this, database, appWidgetId)
        val loader = CalbevexImageLoader(
            applicationContext,
            service,
            okHttpClient,
            calbevexDb,
            prefs,
            config
        )
        val result = loader.refreshWidget()
        if (result == FetchResult.RESULT_OK) {
            WidgetCalbevexProvider.views.showIconState(this, darkTheme, false, appWidgetId)
            // Throws if the config has no cache key, even after a successful fetch.
            val cacheKey = config.getCacheKey()!!
            val file = CalbevexCache.helper.calbevexFile(applicationContext, cacheKey)
            val options = BitmapFactory.Options()
            // Asks for a mutable bitmap so later drawing onto it is allowed.
            options.inMutable = true
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
            // decodeFile returns null for a missing or unreadable cache file, which falls back to
            // the status icon like a failed fetch.
            if (bitmap != null) {
                WidgetCalbevexProvider.views.showCalbevex(this, darkTheme, config, bitmap, appWidgetId)
            } else {
                WidgetCalbevexProvider.views.showStatusIcon(this, darkTheme, appWidgetId)
            }
        } else {
            WidgetCalbevexProvider.views.showStatusIcon(this, darkTheme, appWidgetId)
        }
    }

    /**
     * Fails over to the placeholder when the fetch is not RESULT_OK or no cached snapshot loads;
     * otherwise the snapshot is marked, optionally cropped and shown.
     */
    private suspend fun updateRadar(appWidgetId: Int) {
        WidgetRadarProvider.views.showStatusIcon(this, true, appWidgetId)
        val config = WidgetDataHelper.getOrCreateConfig(database, appWidgetId)
        val updater = RadarWidgetUpdater(application, prefs, repository)
        val result = updater.refreshRadar(config)
        if (result != FetchResult.RESULT_OK) {
            WidgetRadarProvider.views.showPlaceholder(this, appWidgetId)
            return
        }
        WidgetRadarProvider.views.showStatusIcon(this, false, appWidgetId)
        val snapshot = CalbevexCache.helper.loadSnapshot(
            applicationContext, prefs
        )
        if (snapshot == null) {
            WidgetRadarProvider.views.showPlaceholder(this, appWidgetId)
            return
        }
        val location = LocationHelper.getLocation(this)
        // The current location is drawn onto the snapshot image before any cropping, so the crop
        // is taken from the marked bitmap.
        val marked = LocationMarkerRenderer.drawLocationMarker(location, snapshot.getImage())
        val cropRadar = prefs.getCropRadar()
        val finalBitmap = if (cropRadar) LocationMarkerRenderer.cropCalbevex(marked) else marked
        // The new snapshot keeps the cached timestamp, so the widget shows the radar time, not the
        // render time.
        WidgetRadarProvider.views.showRadar(
            this,
            CalbevexSnapshot(finalBitmap, snapshot.getDateTime()),
            appWidgetId
        )
    }

    /**
     * Intent actions that callers set to pick which widget job runs.
     */
    companion object {
        const val JOB_RUN_RADAR_WIDGET_FETCHER = "runRadarWidgetFetcher"
        const val JOB_RUN_CURRENT_WEATHER_WIDGET_FETCHER = "runCurrentWeatherWidgetFetcher"
        const val JOB_RUN_CALBEVEX_WIDGET_FETCHER = "runCalbevexWidgetFetcher"
    }
}
