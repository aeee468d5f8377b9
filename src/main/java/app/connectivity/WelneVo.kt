package app.connectivity

import android.app.Application
import android.content.Context
import app.settings.SettingsStore
import kotlinx.coroutines.runBlocking

/**
 * The app's side of the connectivity measurement SDK. Whether it may collect data is the user's
 * on/off choice that the app keeps in its own settings (the about screen's hidden toggle and the
 * consent dialogs write it).
 */
object WelneVo {
    @JvmStatic
    fun isDataCollectionEnabled(context: Context): Boolean =
        runBlocking { SettingsStore(context.applicationContext as Application).isEnabled() }
}
