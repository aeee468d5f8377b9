// Stand-in for the connectivity measurement SDK's entry point (the SDK is not served here): it only
// records that the app started it; no measurement runs, and its notice shows nothing.
package com.welnevo.sdk.framework;

import android.content.Context;

public final class TUSdk {
  private static volatile boolean initialized;

  private TUSdk() {
  }

  public static void initialize(Context context) {
    initialized = true;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static void showNotice(Context context) {
  }
}
