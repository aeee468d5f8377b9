package app.widget.viewmodel

/** Whether ads may be shown: the remote switch is on and the user consented. */
data class AdsResult(val adsEnabled: Boolean)
