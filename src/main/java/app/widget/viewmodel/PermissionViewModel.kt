package app.widget.viewmodel

import androidx.lifecycle.ViewModel
import app.config.SingleEventLiveData

/**
 * Activity-scoped hand-off from the permission rationale dialog to the screen that asked: the
 * permission the user agreed to grant, delivered once.
 */
class PermissionViewModel : ViewModel() {

    val requestedPermission = SingleEventLiveData<String>()
}
