@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package intrinsics

import coroutines.COMPLETION_PENDING
import coroutines.CompletedExceptionally
import coroutines.unboxState
import internals.Coroutine
import internals.restoreThreadContext
import internals.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Runs the given block with [receiver] right away in the current thread, inside the thread context
 * of [completion], and resumes [completion] with its result unless the block suspended.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // All resumes below go through the continuation returned by the debug probe, not the raw
    // completion.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The completion's thread context is installed only for the synchronous part of the block
        // and restored even when it throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw completes the coroutine exceptionally instead of propagating to the
        // caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes the completion itself later, so nothing is resumed here.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs the given [block] with [receiver] right away in this coroutine and returns its result if it
 * completes without suspending; otherwise returns [COROUTINE_SUSPENDED].
 * An exceptional completion is rethrown.
 */
internal fun <T, R> Coroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw becomes an exceptional state so that tryComplete handles both
        // outcomes the same way.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = tryComplete(result)
    // tryComplete could not finish the coroutine yet, so the caller is told to suspend.
    if (state === COMPLETION_PENDING) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return unboxState(state)
}
