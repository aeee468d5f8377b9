package app.ui

import android.content.Context
import android.content.Intent

object BaseActivity {

    /** Restarts the app: its launcher activity in a new task that replaces the current one. */
    fun reload(context: Context) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        context.startActivity(Intent.makeRestartActivityTask(launch.component))
    }
}
