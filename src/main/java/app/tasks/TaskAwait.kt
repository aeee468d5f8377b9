/*
 * Lets a coroutine suspend until a Play Services Task finishes, then returns its result or
 * rethrows its failure.
 */
package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T = awaitTask(this, cancellationTokenSource = null)

private suspend fun <T> awaitTask(task: Task<T>, cancellationTokenSource: CancellationTokenSource?): T {
    // Fast path
    if (task.isComplete) {
        val e = task.exception
        return when {
            e != null -> throw e
            task.isCanceled -> throw CancellationException("Task $task was cancelled normally.")
            else -> task.result
        }
    }
    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(ListenerExecutor, OnCompleteListener {
            val e = it.exception
            if (e == null) {
                // A cancelled task without an exception cancels the continuation instead of
                // resuming it.
                if (it.isCanceled) cont.cancel() else cont.resume(it.result)
            } else {
                cont.resumeWithException(e)
            }
        })
        // The public await passes no token source, so cancelling the waiting coroutine leaves the
        // task itself running.
        if (cancellationTokenSource != null) {
            cont.invokeOnCancellation {
                cancellationTokenSource.cancel()
            }
        }
    }
}
