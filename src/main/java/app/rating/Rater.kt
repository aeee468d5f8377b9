package app.rating

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.concurrent.TimeUnit

/**
 * When to ask the user to rate the app: from the fifth launch on and three days after the first. "Later"
 * ([pause]) starts the count again, "no thanks" ([dispose]) and "rate now" ([resume], which opens the
 * app's store page) end the asking.
 */
class Rater(private val application: Application) {
    private val prefs = application.getSharedPreferences("rater", Context.MODE_PRIVATE)

    /** Counts this launch; the first launch also sets the start of the waiting time. */
    fun start() {
        val edit = prefs.edit().putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1)
        if (!prefs.contains(SINCE)) edit.putLong(SINCE, System.currentTimeMillis())
        edit.apply()
    }

    fun shouldShowPrompt(): Boolean {
        if (prefs.getBoolean(DONE, false)) return false
        val waited = System.currentTimeMillis() - prefs.getLong(SINCE, System.currentTimeMillis())
        return prefs.getInt(LAUNCHES, 0) >= MIN_LAUNCHES && waited >= TimeUnit.DAYS.toMillis(MIN_DAYS)
    }

    fun pause() {
        prefs.edit().putInt(LAUNCHES, 0).putLong(SINCE, System.currentTimeMillis()).apply()
    }

    fun resume() {
        dispose()
        val id = application.packageName
        try {
            openPage("market://details?id=$id")
        } catch (e: ActivityNotFoundException) {
            openPage("https://play.google.com/store/apps/details?id=$id")
        }
    }

    fun dispose() {
        prefs.edit().putBoolean(DONE, true).apply()
    }

    private fun openPage(url: String) {
        application.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private companion object {
        const val LAUNCHES = "launches"
        const val SINCE = "since"
        const val DONE = "done"
        const val MIN_LAUNCHES = 5
        const val MIN_DAYS = 3L
    }
}
