// Stand-in for the AppLovin MAX SDK's privacy flags: kept in the app's own preferences file.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppLovinPrivacySettings {
  private AppLovinPrivacySettings() {
  }

  /**
   * The flags live only in this stub's preferences file; nothing here hands them to ad networks,
   * as the real SDK does.
   */
  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
  }

  public static boolean hasUserConsent(Context context) {
    return prefs(context).getBoolean("has_user_consent", false);
  }

  public static void setHasUserConsent(boolean value, Context context) {
    prefs(context).edit().putBoolean("has_user_consent", value).apply();
  }

  public static void setIsAgeRestrictedUser(boolean value, Context context) {
    prefs(context).edit().putBoolean("age_restricted_user", value).apply();
  }

  public static void setDoNotSell(boolean value, Context context) {
    prefs(context).edit().putBoolean("do_not_sell", value).apply();
  }
}
