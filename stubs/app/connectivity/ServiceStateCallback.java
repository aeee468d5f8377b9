// Stand-in for the connectivity measurement SDK's service-state callback type (the SDK is not
// served here): the calls its detector makes on display-info and service-state readings.
package app.connectivity;

import android.telephony.TelephonyDisplayInfo;

public interface ServiceStateCallback {
  void onDisplayInfoDetected2(TelephonyDisplayInfo telephonyDisplayInfo);

  void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo);

  void onServiceStateDetected2(InternalServiceState internalServiceState);

  void onServiceStateChanged2(InternalServiceState internalServiceState);
}
