package app.dialog

import androidx.fragment.app.DialogFragment

/** Base of [RateDialog]; its view model comes from the host activity, so it needs no injection. */
abstract class BaseRateDialog : DialogFragment()
