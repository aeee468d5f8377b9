// Stand-in for the AppLovin MAX banner view (an ad service that can't run here): an empty view that
// loads nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxAdView extends FrameLayout {
  public MaxAdView(String adUnitId, Context context) {
    super(context);
  }

  public void loadAd() {
  }

  public void startAutoRefresh() {
  }

  public void stopAutoRefresh() {
  }

  public void destroy() {
    removeAllViews();
  }
}
