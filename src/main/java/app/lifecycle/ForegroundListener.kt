package app.lifecycle

/** Told by [ForegroundWatcher] when the app comes to the foreground and when it leaves it. */
interface ForegroundListener {
    fun onForeground()

    fun onBackground()
}
