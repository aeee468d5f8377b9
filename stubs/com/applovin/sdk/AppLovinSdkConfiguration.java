// Stand-in for the AppLovin MAX SDK's configuration reported after initialisation: never in test mode.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
  public boolean isTestModeEnabled() {
    return false;
  }
}
