/*
 * Runs the app's startup work when the process starts. onCreate publishes the instance and
 * installs a crash handler. A single background thread then enables file logging first and
 * launches concurrent tasks: assistant setup, seeding or refreshing bundled localities by a stored
 * version number, applying the saved theme, pruning old image-cache files, analytics reports and
 * clearing the HTTP cache. Once every task has been awaited, it logs device and app details and
 * posts true to setupComplete. The background tasks read the lateinit dependencies, so these must
 * be assigned before the tasks run, or Kotlin throws on access.
 */
package eu.lansario.weather

import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.MutableLiveData
import app.ui.BaseActivity
import app.base.MobileServices
import okhttp3.Cache
import app.config.AppUtils
import app.config.FileLogger
import app.config.ImageCache
import app.config.LocalityParser
import app.config.LocationUtils2
import app.analytics.AnalyticsTracker
import app.di.BaseApplication
import app.di.CrashHandler
import logging.Logger
import app.settings.MapMode
import app.settings.SettingsStore
import app.weather.dao.CalbevexStore
import eu.lansario.weather.db.CalbevexDatabase
import eu.lansario.weather.db.UserStoreDatabase
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class LansarioApplication : BaseApplication() {
    private fun setupPlaceholder() {}

    // Reloads the bundled localities while keeping favorites and widget assignments.
    private fun updateWidgets(calbevexStore: CalbevexStore) {
        // Favorite ids and widget assignments are captured before deleteAll wipes the rows, then
        // reapplied by id to the fresh rows. For example, locality 7 marked favorite with widgetId
        // 3 gets setFavorite(7, true) and setWidgetId(7, 3).
        val localities = calbevexStore.getAll()
        val favoriteIds = localities.filter { it.isFavorite }.map { it.id }
        // Only a widgetId above zero counts as an assignment, so rows with zero or negative values
        // are not restored.
        val widgetAssignments = localities.filter { it.widgetId > 0 }.map { it.id to it.widgetId }
        val newLocalities = LocalityParser.loadLocalities(applicationContext)
        calbevexStore.deleteAll()
        calbevexStore.insertAll(newLocalities)
        favoriteIds.forEach { calbevexStore.setFavorite(it, true) }
        widgetAssignments.forEach { (id, widgetId) -> calbevexStore.setWidgetId(id, widgetId) }
    }

    private fun setupCrashHandler() {
        // Replaces the process-wide default handler, so uncaught exceptions on any thread are
        // passed to Logger.error through CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler { Logger.error(it) })
    }

    private fun initNoop() {}

    private fun initWelneVo() {
        BaseActivity.initAssistant(this)
    }

    private fun reportConnectivity() {
        val enabled = BaseActivity.isAssistantEnabled(this)
        // Exactly one of the two events is sent, depending on the current assistant state.
        if (enabled) analytics.logEvent("opensignal_enabled", null)
        else analytics.logEvent("opensignal_disabled", null)
        Logger.info("Connectivity Assistant collection enabled: $enabled")
    }

    private fun reportLocationPermission() {
        val granted = LocationUtils2.hasFineLocationPermission(applicationContext)
        Logger.info("Location permission granted: $granted")
        if (granted) analytics.logEvent("location_permission_granted", null)
        else analytics.logEvent("location_permission_denied", null)
    }

    private fun reportMobileServices() {
        val available = MobileServices.isAvailable(applicationContext)
        Logger.info("MobileServices available: $available")
        val bundle = Bundle().apply {
            putBoolean("services_available", available)
        }
        // Unlike the other reports, this event carries the result as a boolean parameter rather
        // than in the event name.
        analytics.logEvent("mobile_services", bundle)
    }

    private fun cleanImageCache() {
        val cacheDirectory = ImageCache.getCacheDirectory(applicationContext)
        // A missing directory is only created, and the method returns early because there is
        // nothing to prune yet.
        if (!cacheDirectory.exists()) {
            if (!cacheDirectory.mkdirs()) {
                Logger.warn("Failed to create image cache")
            }
            return
        }

        // walk descends into subdirectories, but only files are deleted and directories are left
        // in place.
        cacheDirectory
            .walk()
            .filter { it.isFile }
            .filter { (it.lastModified() + TimeUnit.DAYS.toMillis(10)) < System.currentTimeMillis() }
            .forEach {
                Logger.info("Deleting outdated cache file: ${it.name}")
                it.delete()
            }
    }

    private suspend fun applyThemeMode() {
        // A missing preference or an unrecognised name leaves the current night-mode default
        // unchanged.
        val value = prefs.getThemeMode() ?: return
        val themeMode = MapMode.fromName(value) ?: return
        Logger.info("Setting app theme mode to: $themeMode")
        // The night mode is switched on the main thread, while the lookups above run on the
        // caller's dispatcher.
        withContext(Dispatchers.Main) {
            AppCompatDelegate.setDefaultNightMode(themeMode.nightMode)
        }
    }

    private suspend fun enableFileLogging() {
        // This runs inside runBlocking before the parallel tasks start, so their log lines can
        // reach the file logger.
        if (!prefs.isFileLoggingEnabled()) return
        Logger.plant(fileLoggingTree)
    }

    private suspend fun loadLocations() {
        // An empty table means a first run: the bundled version is stored and all localities are
        // inserted, with no state to preserve.
        if (calbevexDatabase.calbevexDao().count() == 0) {
            prefs.setLocalitiesVersion(resources.getInteger(R.integer.localities_version))
            val localities = LocalityParser.loadLocalities(applicationContext)
            calbevexDatabase.calbevexDao().insertAll(localities)
            return
        }

        val oldVersion = prefs.getLocalitiesVersion()
        val newVersion = resources.getInteger(R.integer.localities_version)

        if (oldVersion == newVersion) return

        updateWidgets(calbevexDatabase.calbevexDao())
        // The version is saved only after the reload, so an exception in updateWidgets leaves the
        // old version and the reload runs again on the next start.
        prefs.setLocalitiesVersion(newVersion)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup, so later code can reach the application through the
        // companion.
        instance = this
        setupPlaceholder()
        setupCrashHandler()
        initNoop()
        // The startup work is handed to a separate thread so that onCreate returns without waiting
        // for it.
        Executors.newSingleThreadExecutor().execute {
            runBlocking { enableFileLogging() }
            CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                pendingJobs += async { initWelneVo() }
                pendingJobs += async { loadLocations() }
                pendingJobs += async { applyThemeMode() }
                pendingJobs += async { cleanImageCache() }
                pendingJobs += async { reportMobileServices() }
                pendingJobs += async { reportLocationPermission() }
                pendingJobs += async { reportConnectivity() }
                pendingJobs += async { cache.evictAll() }
                // Waits for each job in the order it was added before the summary is logged.
                pendingJobs.forEach { it.await() }
                Logger.info("ApplicationId: ${BuildConfig.APPLICATION_ID}")
                Logger.info("Application version: ${BuildConfig.VERSION_NAME}")
                Logger.info("Android SDK: ${Build.VERSION.SDK_INT}")
                Logger.info("Device model: ${Build.MODEL}")
                Logger.info("Battery restricted: ${AppUtils.isBatteryOptimizationActive(applicationContext)}")
                Logger.info("App open count: ${prefs.getAppOpenCount()}")
                Logger.info("Application setup complete")
                // postValue is used because this code runs off the main thread.
                setupComplete.postValue(true)
            }
        }
    }

    /**
     * Starts as false and is set to true once, after every startup job has finished.
     */
    val setupComplete = MutableLiveData(false)
    private val pendingJobs = mutableListOf<Deferred<*>>()

    lateinit var analytics: AnalyticsTracker
    lateinit var prefs: SettingsStore
    lateinit var fileLoggingTree: FileLogger
    lateinit var userStoreDatabase: UserStoreDatabase
    lateinit var calbevexDatabase: CalbevexDatabase
    lateinit var cache: Cache

    companion object {
        lateinit var instance: LansarioApplication
            private set
    }
}
