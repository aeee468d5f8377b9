package app.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.config.AppUtils
import com.applovin.mediation.ads.MaxAdView

/** An AppLovin MAX banner for the given ad unit: 50 dp high on phones, 90 dp on tablets. */
class MaxBannerAd(activity: Activity, adUnitId: String) {
    private val adView = MaxAdView(adUnitId, activity)
    private val height = if (activity.resources.configuration.smallestScreenWidthDp >= 600) 90 else 50

    init {
        adView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(activity, height)
        )
    }

    /** The banner height in dp. */
    fun getAdHeight(): Int = height

    fun getView(): View = adView

    fun load() = adView.loadAd()

    fun pause() = adView.stopAutoRefresh()

    fun resume() = adView.startAutoRefresh()

    fun destroy() = adView.destroy()
}
