/*
 * Runs each dispatched action later by posting it to the wrapped Handler.
 */
package app.connectivity

import android.os.Handler

class HandlerDispatcher(val handler: Handler) : ActionDispatcher {
    override fun dispatch(action: () -> Unit) {
        handler.post { action() }
    }
}
