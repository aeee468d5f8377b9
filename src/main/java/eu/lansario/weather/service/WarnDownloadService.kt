/*
 * Background job that refreshes weather warnings when queued from a push message. enqueueWork
 * hands an empty Intent to JobIntentService under job id 10. onHandleWork then reads the global
 * warning preference and either calls refreshWarnings(true) or logs that notifications are off,
 * sending an analytics event in both cases. Hilt injects the repository and tracker before any
 * work is handled.
 */
package eu.lansario.weather.service

import app.analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.preference.PreferenceManager
import dagger.hilt.android.AndroidEntryPoint
import eu.lansario.weather.R
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import app.forecast.WarningsManager

@AndroidEntryPoint
class WarnDownloadService : WarnDownloadServiceBase() {

    @Inject
    lateinit var warningsRepository: WarningsManager

    @Inject
    lateinit var analytics: AnalyticsTracker


    /**
     * Called to process jobs queued by [JobIntentService.enqueueWork].
     *
     * @param intent the work to be done
     */
    override fun onHandleWork(intent: Intent) {

        // runBlocking holds the worker thread until the suspending refresh finishes, so the job is
        // not reported done early.
        runBlocking {

            if (readNotificationPreference()) {
                analytics.logEvent("notificationWarnUpdate", null)
                warningsRepository.refreshWarnings(true)
            } else {
                Timber.i("Notification disabled, not running warnings update")
                analytics.logEvent("notificationWarnDisabled", null)
            }
        }

    }

    // check the global notification settings
    private fun readNotificationPreference() : Boolean {
        // The setting is looked up by the key string resource. Until the user changes it, the bool
        // resource default decides.
        val keyNotification = getString(R.string.global_warning_key)
        val defaultNotification = resources.getBoolean(R.bool.global_warning_default)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        return sharedPref.getBoolean(
            keyNotification, defaultNotification)
    }

    companion object {

        /**
         * JobIntentService requires the same job id for every enqueue of this service class. The
         * Intent can be empty because onHandleWork never reads it.
         */
        fun enqueueWork(context: Context) {
            JobIntentService.enqueueWork(
                context,
                WarnDownloadService::class.java,
                10,
                Intent()
            )
        }
    }
}
