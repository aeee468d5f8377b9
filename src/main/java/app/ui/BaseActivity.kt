package app.ui

import android.content.Context
import android.content.Intent
import app.connectivity.WelneVo
import com.welnevo.sdk.framework.TUSdk

object BaseActivity {

    /** Restarts the app: its launcher activity in a new task that replaces the current one. */
    fun reload(context: Context) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        context.startActivity(Intent.makeRestartActivityTask(launch.component))
    }

    /** Whether the connectivity assistant (the measurement SDK) may collect data. */
    fun isAssistantEnabled(context: Context): Boolean = WelneVo.isDataCollectionEnabled(context)

    /** Starts the connectivity assistant when its data collection is allowed. */
    fun initAssistant(context: Context) {
        if (isAssistantEnabled(context)) TUSdk.initialize(context.applicationContext)
    }

    /** Asks the connectivity assistant to show its notice to the user. */
    fun showNotice(context: Context) = TUSdk.showNotice(context.applicationContext)

    /** The app's upgrade hook: the assistant is started again for the new version. */
    fun onAppUpgraded(context: Context) = initAssistant(context)
}
