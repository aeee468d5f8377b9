package app.di

/** Hands every uncaught exception to [onCrash]. */
class CrashHandler(private val onCrash: (Throwable) -> Unit) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        onCrash(throwable)
    }
}
