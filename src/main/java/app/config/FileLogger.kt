/*
 * A Timber tree that appends each log call as one timestamped line to logs/weather_debug_log.txt
 * in the app's files directory, and creates the folder and file on first use. Each call reopens
 * the file in append mode and closes it again. Any failure goes to Logcat instead of reaching the
 * caller.
 */
package app.config

import android.content.Context
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.text.Charsets

import timber.log.Timber

class FileLogger(private val context: Context) : Timber.Tree() {

    companion object {
        private val TAG: String = FileLogger::class.java.simpleName
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        try {
            val logDirectory = File(context.filesDir, "logs")
            if (!logDirectory.exists()) {
                logDirectory.mkdirs()
            }

            val logFile = File(logDirectory, "weather_debug_log.txt")
            if (!logFile.exists()) {
                logFile.createNewFile()
            }

            // Only WARN and ERROR get their own letters; every other priority is written as I. A
            // null tag appears as the text null.
            val logLevel = if (priority == Log.WARN) "W" else if (priority == Log.ERROR) "E" else "I"
            val formattedLogMessage = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US).format(
                Date()
            ) + " " + logLevel + "/" + tag + ": " + message + "\n"
            FileOutputStream(logFile, true).use { fileOutputStream ->
                fileOutputStream.write(formattedLogMessage.toByteArray(Charsets.UTF_8))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error while logging into file : $e")
        }
    }

}
