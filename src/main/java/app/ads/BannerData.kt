package app.ads

/** What decides whether the banner shows: ads are allowed, and the screen on show has room for one. */
data class BannerData(val adsEnabled: Boolean, val fragmentWithAd: Boolean)
