// Stand-in for the InMobi consent platform's entry point (the SDK is not served here): the user has
// not been asked yet; a request to show the consent screen is counted and completes at once.
package com.inmobi.cmp;

import android.app.Activity;

public final class ChoiceCmp {
  private static int displayRequests;

  private ChoiceCmp() {
  }

  public static void forceDisplayUI(Activity activity) {
    displayRequests++;
  }

  /** How often the consent screen was asked for. */
  public static int getDisplayRequests() {
    return displayRequests;
  }
}
