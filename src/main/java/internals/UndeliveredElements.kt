@file:OptIn(InternalCoroutinesApi::class)

package internals

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

/**
 * Returns a handler that passes [element] to this function when invoked and reports a failure
 * to the [context].
 */
internal fun <E> ((E) -> Unit).bindUndelivered(element: E, context: CoroutineContext): (Throwable) -> Unit = {
    callUndeliveredElement(element, context)
}

/**
 * Calls this function with [element] and hands a thrown exception to the exception handling
 * of the [context].
 */
internal fun <E> ((E) -> Unit).callUndeliveredElement(element: E, context: CoroutineContext) {
    val exception = callUndeliveredElementCatching(element)
    // Only a failing handler reaches the context's exception handling; a successful call reports
    // nothing.
    if (exception != null) handleCoroutineException(context, exception)
}

/**
 * Calls this function with the given [element]; an exception that it throws is wrapped into an
 * [UndeliveredException] or added as suppressed to [exception].
 */
@Suppress("FunctionName")
internal fun <E> ((E) -> Unit).callUndeliveredElementCatching(
    element: E,
    exception: UndeliveredException? = null,
): UndeliveredException? {
    try {
        invoke(element)
    } catch (e: Throwable) {
        // A new wrapper is made when none exists yet or when the handler threw the very exception
        // already wrapped; other failures are added as suppressed to the existing one.
        return if (exception == null || exception.cause === e)
            UndeliveredException(
                "Exception in undelivered element handler for $element",
                e,
            )
        else {
            exception.addSuppressed(e)
            exception
        }
    }
    // Without a failure the incoming exception, possibly null, is returned unchanged so failures
    // can be collected across calls.
    return exception
}
