package app.lifecycle

/** Whether an activity of the app is started, as [ForegroundWatcher] last reported it. */
object ForegroundState {
    var isForeground: Boolean = false
}
