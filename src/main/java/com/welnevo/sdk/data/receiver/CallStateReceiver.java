/*
 * Listens for phone call state broadcasts, reads the new state from each one, and records it in a
 * shared call state tracker. Listeners are notified only when the state differs from the last one
 * stored.
 */
package com.welnevo.sdk.data.receiver;

import core.CallStateTracker;
import core.Log;
import core.ReceiverBase;
import core.ReceiverCallbacks;

import util.Preconditions;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * IntentReceiver for phone calls
 */
public final class CallStateReceiver extends ReceiverBase implements ReceiverCallbacks {

    /**
     * Only the phone state changed action is registered, so this is the one action onReceive acts
     * on.
     */
    @Override
    public final IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        return intentFilter;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(intent, "intent");
        if (Preconditions.areEqual(intent.getAction(), TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String newState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A broadcast without a state extra is logged and leaves the tracker untouched.
            if (newState != null) {
                Log.debug("CallStateReceiver", Preconditions.concat("New state received - ", newState));
                CallStateTracker callStateTracker = SdkHolder.callStateTracker();
                // Dereferences the tracker, so a null tracker throws here before any state
                // changes.
                callStateTracker.getClass();
                Preconditions.checkNotNull(newState, "newState");
                // Only notify listeners when the call state actually changes
                if (!Preconditions.areEqual(callStateTracker.lastState, newState)) {
                    // The state is stored before notifying, so anything reading lastState during
                    // notification sees the new value. For example, IDLE then RINGING stores and
                    // notifies once, while a repeated RINGING does neither.
                    callStateTracker.lastState = newState;
                    callStateTracker.notifyStateChanged();
                }
            } else {
                Log.warning("CallStateReceiver", Preconditions.concat(newState, " is null"));
            }
        }
    }
}
