package app.ui

import android.content.Context
import android.content.Intent
import app.connectivity.WelneVo

object BaseActivity {

    /** Restarts the app: its launcher activity in a new task that replaces the current one. */
    fun reload(context: Context) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        context.startActivity(Intent.makeRestartActivityTask(launch.component))
    }

    /** Whether the connectivity assistant (the measurement SDK) may collect data. */
    fun isAssistantEnabled(context: Context): Boolean = WelneVo.isDataCollectionEnabled(context)
}
