package logging

import timber.log.Timber

/**
 * The app's log, a thin facade over Timber: nothing is written until a tree is planted. Messages
 * with arguments are formatted by Timber (String.format).
 */
object Logger {

    fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun info(message: String, vararg args: Any?) = Timber.i(message, *args)

    fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)

    fun error(message: String, vararg args: Any?) = Timber.e(message, *args)

    fun error(t: Throwable) = Timber.e(t)

    fun error(t: Throwable, message: String, vararg args: Any?) = Timber.e(t, message, *args)

    fun log(message: String, vararg args: Any?) = debug(message, *args)

    fun logFormat(message: String, vararg args: Any?) = debug(message, *args)

    fun logMessage(message: String) = debug(message)

    fun logError(t: Throwable, message: String) = error(t, message)

    fun logException(t: Throwable) = error(t)

    fun exception(t: Throwable) = error(t)

    fun plant(tree: Timber.Tree) = Timber.plant(tree)

    fun addFileLogger(tree: Timber.Tree) = Timber.plant(tree)

    fun removeFileLogger(tree: Timber.Tree) = Timber.uproot(tree)
}
