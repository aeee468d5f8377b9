/*
 * Turns telephony display-info and service-state callbacks into named events sent to an
 * EventReporter. The detected and changed variants differ only in the event name they pass on.
 * Each event carries key/value pairs plus a timestamp from getElapsedNanos, which subclasses
 * supply.
 */
package app.connectivity;

import android.telephony.TelephonyDisplayInfo;

public abstract class ServiceStateListener implements ServiceStateCallback {
    public EventReporter reporter;

    public ServiceStateListener(EventReporter eventReporter) {
        reporter = eventReporter;
    }

    @Override
    public final void onDisplayInfoDetected2(TelephonyDisplayInfo telephonyDisplayInfo) {
        DebugLogger.log(
                "ServiceStateDetectorLis",
                "onDisplayInfoDetected() called with: telephonyDisplayInfo = ["
                        + telephonyDisplayInfo
                        + "]");
        notifyDisplayInfo("DISPLAY_INFO_DETECTED", telephonyDisplayInfo);
    }

    @Override
    public final void onServiceStateDetected2(InternalServiceState internalServiceState) {
        DebugLogger.log(
                "ServiceStateDetectorLis",
                "onServiceStateDetected() called with: internalServiceState = ["
                        + internalServiceState
                        + "]");
        notifyServiceState("SERVICE_STATE_DETECTED", internalServiceState);
    }

    @Override
    public final void onServiceStateChanged2(InternalServiceState internalServiceState) {
        DebugLogger.log(
                "ServiceStateDetectorLis",
                "onServiceStateChanged() called with: internalServiceState = ["
                        + internalServiceState
                        + "]");
        notifyServiceState("SERVICE_STATE_CHANGED", internalServiceState);
    }

    /**
     * The only callback here that is not final, so a subclass may override it and change how this
     * event is reported.
     */
    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        DebugLogger.log(
                "ServiceStateDetectorLis",
                "onDisplayInfoChanged() called with: telephonyDisplayInfo = ["
                        + telephonyDisplayInfo
                        + "]");
        notifyDisplayInfo("DISPLAY_INFO_CHANGED", telephonyDisplayInfo);
    }

    /**
     * Builds a two-entry event from the network type and override network type; the timestamp is
     * read only after the values are built.
     */
    public final void notifyDisplayInfo(
            String eventName, TelephonyDisplayInfo telephonyDisplayInfo) {
        EventValues.KeyValue[] values = {
                new EventValues.KeyValue("NETWORK_TYPE", telephonyDisplayInfo.getNetworkType()),
                new EventValues.KeyValue(
                        "OVERRIDE_NETWORK_TYPE", telephonyDisplayInfo.getOverrideNetworkType())
        };
        reporter.report(eventName, values, getElapsedNanos());
    }

    /**
     * Sends five service-state fields in a fixed order: state, then the NR status, bearer, state
     * and frequency range.
     */
    public final void notifyServiceState(
            String eventName, InternalServiceState internalServiceState) {
        EventValues.KeyValue[] values = {
                new EventValues.KeyValue("STATE", internalServiceState.state),
                new EventValues.KeyValue("NR_STATUS", internalServiceState.nrStatus),
                new EventValues.KeyValue("NR_BEARER", internalServiceState.nrBearer),
                new EventValues.KeyValue("NR_STATE", internalServiceState.nrState),
                new EventValues.KeyValue("NR_FREQUENCY_RANGE", internalServiceState.nrFrequencyRange)
        };
        reporter.report(eventName, values, getElapsedNanos());
    }

    public abstract long getElapsedNanos();
}
