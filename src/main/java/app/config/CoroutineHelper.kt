package app.config

import android.content.BroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs [block] off the main thread on behalf of a receiver. Inside onReceive the broadcast is kept
 * pending (goAsync) until the block has finished.
 */
fun BroadcastReceiver.launchAsync(block: suspend CoroutineScope.() -> Unit) {
    val pendingResult = goAsync()
    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
        try {
            block()
        } finally {
            pendingResult?.finish()
        }
    }
}

object CoroutineHelper {
    fun launch(receiver: BroadcastReceiver, block: suspend () -> Unit) {
        receiver.launchAsync { block() }
    }
}
