// Stand-in for the connectivity measurement SDK's holder of its shared parts (the SDK is not served
// here): one call-state tracker for the process.
package com.welnevo.sdk.data.receiver;

import core.CallStateTracker;

final class SdkHolder {
  private static final CallStateTracker CALL_STATE_TRACKER = new CallStateTracker();

  private SdkHolder() {
  }

  static CallStateTracker callStateTracker() {
    return CALL_STATE_TRACKER;
  }
}
