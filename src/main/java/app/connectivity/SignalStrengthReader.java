/*
 * Fetches the current SignalStrength from the wrapped TelephonyManager. Any exception is logged at
 * WARNING.high and turned into a null return, so callers must handle null.
 */
package app.connectivity;

import android.telephony.SignalStrength;

public class SignalStrengthReader extends TelephonyManagerWrapper {

    public SignalStrengthReader() { }

    @Override
    public final SignalStrength getSignalStrength2(long timestamp) {
        try {
            return getTelephonyManager().getSignalStrength();
        } catch (Exception exception) {
            ErrorLogger.log(
                    exception,
                    StringBuilderFactory.create("Exception in telephonyManager.getSignalStrength()"),
                    LogLevel.WARNING.high,
                    "TUTelephonyManager",
                    exception
            );
            return null;
        }
    }
}
