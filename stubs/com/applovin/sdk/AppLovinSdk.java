// Stand-in for the AppLovin MAX SDK (an ad service that can't run here): initialisation completes at
// once and reports no consent flow; there are no ads to debug.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
  private static AppLovinSdk instance;

  public interface SdkInitializationListener {
    void onSdkInitialized(AppLovinSdkConfiguration configuration);
  }

  public static synchronized AppLovinSdk getInstance(Context context) {
    if (instance == null) {
      instance = new AppLovinSdk();
    }
    return instance;
  }

  public void initialize(AppLovinSdkInitializationConfiguration configuration,
      SdkInitializationListener listener) {
    listener.onSdkInitialized(new AppLovinSdkConfiguration());
  }

  public void showMediationDebugger() {
  }
}
