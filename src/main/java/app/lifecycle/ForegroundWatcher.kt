package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * This callback tracks the currently started activity.
 * If some activity is started the app is in foreground
 */
class ForegroundWatcher(val listener: ForegroundListener) : Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so the watcher never keeps a finished activity alive. Only the most recently
     * started activity is tracked.
     */
    private var currentActivity: WeakReference<Activity>? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // if current activity is null the app is in background
        // if current activity is different set new activity

        if (currentActivity == null || currentActivity?.get() != activity) {
            // if flag is false (app is in background) dispatch event and change global state to foreground
            if (!ForegroundState.isForeground) {
                // The listener runs before the flag flips, so inside onForeground
                // ForegroundState.isForeground still reads false.
                listener.onForeground()
                ForegroundState.isForeground = true
            }
            // save current running activity
            currentActivity = WeakReference(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Stops of any other activity are ignored. When A opens B, B starts before A stops, so A's
        // stop does not report background.
        if (currentActivity?.get() == activity) {
            // if flag is true (app is in foreground) dispatch event and change global state to background
            if (ForegroundState.isForeground && !activity.isChangingConfigurations) {
                listener.onBackground()
                ForegroundState.isForeground = false
            }

            // Cleared so the next start counts as a return to foreground, even for the same
            // activity.
            currentActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

}
