/*
 * Builds an ACTION_SEND intent that carries the debug log as a FileProvider content URI, with the
 * app version in the subject and the debug info as the body. The caller starts the intent.
 */
package app.logs

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import app.config.AppUtils
import eu.lansario.weather.R
import java.io.File

/** Builds the e-mail that sends the debug log (files/logs/weather_debug_log.txt) to the developer. */
class LogIntentBuilder {

    /** Throws IllegalArgumentException when the FileProvider does not cover the log folder. */
    fun build(context: Context): Intent {
        val logFile = File(File(context.filesDir, "logs"), "weather_debug_log.txt")
        // The authority comes from a string resource and must match the FileProvider declared for
        // the app.
        val uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), logFile)
        val appVersion = AppUtils.getAppVersionLabel(context)
        return Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // EXTRA_EMAIL takes a String array, even for one recipient.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.account)))
            putExtra(
                Intent.EXTRA_SUBJECT,
                context.getString(R.string.log_email_subject, context.getString(R.string.app_name), appVersion)
            )
            putExtra(Intent.EXTRA_TEXT, AppUtils.buildDebugInfo(context))
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this flag the receiving app cannot open the content URI in EXTRA_STREAM.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
