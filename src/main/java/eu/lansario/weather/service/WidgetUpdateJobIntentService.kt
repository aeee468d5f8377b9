/*
 * Refreshes home-screen widgets in the background: enqueue packs a job type and a widget id into
 * an intent, and onHandleWork picks the matching refresh routine from the type and blocks until it
 * finishes. Each routine first puts the widget into a loading state. It then fetches data through
 * the injected repositories, loaders or caches, and finally draws either the result or a fallback
 * such as a status icon, placeholder or error state. The injected fields are lateinit, so they
 * must be set before onHandleWork runs, or the first access throws.
 */
package eu.lansario.weather.service

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.app.JobIntentService
import api.WebService
import widget.calbevex.CalbevexCache
import widget.calbevex.CalbevexSnapshot
import app.config.FetchResult
import app.config.LocationMarkerRenderer
import eu.lansario.weather.db.CalbevexDatabase
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.db.WidgetDatabase
import eu.lansario.weather.widgets.WidgetCurrentWeatherProvider
import eu.lansario.weather.widgets.WidgetCalbevexProvider
import eu.lansario.weather.widgets.WidgetRadarProvider
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import app.widget2.CalbevexImageLoader
import app.widget2.RadarWidgetUpdater
import app.location.LocationHelper
import logging.Logger
import okhttp3.OkHttpClient
import app.forecast.CurrentWeatherRepository
import app.forecast.RadarRepository
import app.settings.SettingsStore
import app.analytics.AnalyticsTracker
import app.widget.WidgetDataHelper

/**
 * Runs widget refresh jobs by job_type: 1 is calbevex, 2 is radar, 3 is current weather. Jobs are
 * queued through enqueue.
 */
class WidgetUpdateJobIntentService : WidgetUpdateJobServiceBase() {

    @Inject
    lateinit var prefs: SettingsStore

    @Inject
    lateinit var db: RuntimeDatabase

    @Inject
    lateinit var calbevexDb: CalbevexDatabase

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

    override fun onHandleWork(intent: Intent) {
        // An intent without extras is skipped silently. A missing job_type reads as 0 from getInt
        // and lands in the else branch.
        intent.extras?.let { bundle ->
            when (bundle.getInt("job_type")) {
                1 -> // calbevex appWidgetId
                    if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                        analytics.trackEvent("widget_job",
                            Bundle().apply { putString("widget_type", "calbevex") })
                        Logger.debug("onHandleWork jobType=" + intent.extras!!.getInt("job_type"))

                        // enqueue stores the id as a single Int under the EXTRA_APPWIDGET_IDS key,
                        // so it is read back with getIntExtra rather than as an array. The
                        // INVALID_APPWIDGET_ID default only appears if the stored value is not an
                        // Int, since hasExtra was checked above.
                        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                            AppWidgetManager.INVALID_APPWIDGET_ID)
                        // JobIntentService treats the work as done once onHandleWork returns, and
                        // runs it off the main thread. runBlocking keeps this worker thread
                        // waiting until the suspend refresh completes.
                        runBlocking {
                            refreshCalbevex(appWidgetId)
                        }
                    }

                2 -> // radar appWidgetId
                    if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                        analytics.trackEvent("widget_job",
                            Bundle().apply { putString("widget_type", "radar") })
                        Logger.debug("onHandleWork jobType=" + intent.extras!!.getInt("job_type"))

                        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                            AppWidgetManager.INVALID_APPWIDGET_ID)
                        runBlocking {
                            refreshRadar(appWidgetId)
                        }
                    }

                3 -> // current weather appWidgetId
                    if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                        analytics.trackEvent("widget_job",
                            Bundle().apply { putString("widget_type", "current_weather") })
                        Logger.debug("onHandleWork jobType=" + intent.extras!!.getInt("job_type"))

                        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                            AppWidgetManager.INVALID_APPWIDGET_ID)
                        runBlocking {
                            refreshCurrentWeather(appWidgetId)
                        }
                    }

                else -> { // unknown job
                    // Only a log line is written; no widget is touched for an unrecognised type.
                    Logger.warn("Unknown job type")
                }
            }
        }
    }

    private suspend fun refreshCurrentWeather(widgetId: Int) {
        // The refresh icon is shown before the repository check, so it is visible even when the
        // check fails.
        WidgetCurrentWeatherProvider.showRefreshIcon(this,
            database,
            true,
            widgetId)
        // When the repository reports no refresh is due, the error state is drawn and no data is
        // built.
        if (!currentWeatherRepository.shouldRefresh()) {
            WidgetCurrentWeatherProvider.showErrorState(this, database, widgetId)
            return
        }

        val updateTime = prefs.getCurrentWeatherUpdateTime()

        // Build data
        val currentWeather = WidgetDataHelper.buildCurrentWeather(
            updateTime,
            db.localityDao().loadStations(),
            db.localityDao().loadSensors())

        // A null result leaves the widget as showRefreshIcon left it; nothing else is drawn.
        if (currentWeather != null) {
            WidgetCurrentWeatherProvider.renderCurrentWeather(database,
                this,
                currentWeather,
                prefs.isCurrentWeatherDarkTheme(),
                widgetId)
        }
    }

    private suspend fun refreshCalbevex(appWidgetId: Int) {
        val darkTheme = prefs.isCalbevexDarkTheme()
        // Per-widget settings are loaded or created first. The loader uses them, and later they
        // supply the cached file name.
        val settings = WidgetDataHelper.getOrCreateSettings(this, database, appWidgetId)

        WidgetCalbevexProvider.showIconState(this, darkTheme, true, appWidgetId)
        val loader = CalbevexImageLoader(applicationContext,
            service,
            okHttpClient,
            calbevexDb,
            prefs,
            settings)
        val result = loader.refreshWidget()

        if (result == FetchResult.RESULT_OK) {
            WidgetCalbevexProvider.showIconState(this, darkTheme, false, appWidgetId)
            // The !! throws if a successful refresh still left fileName null.
            val fileName = settings.fileName!!
            val path = CalbevexCache.calbevexFile(applicationContext,
                fileName).absolutePath
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inMutable = true
            // decodeFile returns null for a missing or undecodable file, which falls through to
            // the status icon below.
            val bitmap = BitmapFactory.decodeFile(path, bitmapOptions)

            if (bitmap != null) {
                WidgetCalbevexProvider.showCalbevex(this,
                    darkTheme,
                    settings,
                    bitmap,
                    appWidgetId)
            } else {
                WidgetCalbevexProvider.showStatusIcon(this, darkTheme, appWidgetId)
            }
        } else {
            // Every result other than RESULT_OK ends with the status icon.
            WidgetCalbevexProvider.showStatusIcon(this, darkTheme, appWidgetId)
        }
    }

    private suspend fun refreshRadar(appWidgetId: Int) {
        // Show loader
        val config = WidgetDataHelper.getOrCreateConfig(database, appWidgetId)
        // The config is looked up before the loading icon appears, so a new widget gets one
        // created first.
        WidgetRadarProvider.showStatusIcon(this, true, appWidgetId)

        // Download radar
        val updater = RadarWidgetUpdater(application, prefs, repository)
        if (updater.refreshRadar(config) == FetchResult.RESULT_OK) {
            WidgetRadarProvider.showStatusIcon(this, false, appWidgetId)
            // The snapshot is read back from CalbevexCache after the updater reports success,
            // rather than taken from the updater.
            val snapshot = CalbevexCache.loadSnapshot(applicationContext,
                prefs)

            if (snapshot != null) {
                val location = LocationHelper.getLocation(this)
                // The marker is drawn at the device's location. image is a var because cropping
                // may replace it.
                var image: Bitmap = LocationMarkerRenderer.drawLocationMarker(location,
                    snapshot.getImage())

                if (prefs.isRadarCropEnabled()) {
                    image = LocationMarkerRenderer.cropCalbevex(image)
                }

                // A new snapshot pairs the edited image with the original timestamp.
                WidgetRadarProvider.showRadar(this,
                    CalbevexSnapshot(image, snapshot.getDateTime()),
                    appWidgetId)
            } else {
                WidgetRadarProvider.showPlaceholder(this, appWidgetId)
            }
        } else {
            WidgetRadarProvider.showPlaceholder(this, appWidgetId)
        }
    }

    companion object {
        fun enqueue(context: Context, jobType: Int, appWidgetId: Int) {
            val intent = Intent()
            intent.putExtra("job_type", jobType)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId)
            // Every job type is queued under the same job id, 1, for this service class, so all
            // widget jobs share one work queue.
            JobIntentService.enqueueWork(context, WidgetUpdateJobIntentService::class.java, 1, intent)
            Logger.debug("enqueueWork jobType=" + jobType + ", widetId=" + appWidgetId)
        }
    }
}
