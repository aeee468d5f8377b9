/*
 * As a Thread.UncaughtExceptionHandler, it logs the thread name and exception message under one
 * tag, then hands the throwable to the crash reporter; the thread-group fallback applies only when
 * reporting is off.
 */
package app.connectivity

import core.Log

class LoggingExceptionHandler(
    private val reporter: CrashReporter
) : Thread.UncaughtExceptionHandler {

    private val reportToReporter: Boolean = true

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        Log.error(
            TAG,
            "Uncaught Exception occurred on thread: ${thread.name}"
        )
        Log.error(TAG, "Exception message: ${exception.message}")

        if (reportToReporter) {
            reporter.report(exception)
        } else {
            thread.threadGroup?.uncaughtException(thread, exception)
        }
    }

    companion object {
        private const val TAG = "LoggingExceptionHandler"
    }
}
