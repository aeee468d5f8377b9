// Stand-in for the AppLovin MAX SDK's initialisation settings: holds what the app sets.
package com.applovin.sdk;

import android.content.Context;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {
  private final String sdkKey;
  private final String mediationProvider;
  private final List<String> testDeviceAdvertisingIds;

  private AppLovinSdkInitializationConfiguration(Builder builder) {
    sdkKey = builder.sdkKey;
    mediationProvider = builder.mediationProvider;
    testDeviceAdvertisingIds = builder.testDeviceAdvertisingIds;
  }

  /**
   * The context argument is ignored in this stub; build only stores the key, provider and test
   * device ids as set.
   */
  public static Builder builder(String sdkKey, Context context) {
    return new Builder(sdkKey);
  }

  public static final class Builder {
    private final String sdkKey;
    private String mediationProvider;
    private List<String> testDeviceAdvertisingIds;

    private Builder(String sdkKey) {
      this.sdkKey = sdkKey;
    }

    public Builder setMediationProvider(String mediationProvider) {
      this.mediationProvider = mediationProvider;
      return this;
    }

    public Builder setTestDeviceAdvertisingIds(List<String> ids) {
      this.testDeviceAdvertisingIds = ids;
      return this;
    }

    public AppLovinSdkInitializationConfiguration build() {
      return new AppLovinSdkInitializationConfiguration(this);
    }
  }
}
