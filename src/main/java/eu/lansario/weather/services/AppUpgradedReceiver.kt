package eu.lansario.weather.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ui.BaseActivity

/** Reacts to the broadcast sent after the application package has been replaced. */
class AppUpgradedReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Other actions are ignored, so upgrade handling runs only after a package replacement.
    if ("android.intent.action.MY_PACKAGE_REPLACED" == intent.action) {
      BaseActivity.onAppUpgraded(context)
    }
  }
}
