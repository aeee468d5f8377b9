package app.dialog

import androidx.fragment.app.DialogFragment

/**
 * Base of [PermissionRationaleDialog]; its view model is the activity's.
 */
abstract class BasePermissionRationaleDialog : DialogFragment()
