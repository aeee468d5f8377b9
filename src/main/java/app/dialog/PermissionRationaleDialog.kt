/*
 * Shows a themed Material alert that explains why a location permission is needed, choosing its
 * title and message by whether the requested permission string includes background location. The
 * caller builds it through newInstance, which packs the style and the permission into the
 * arguments that onCreateDialog later reads. Granting writes the permission into a view model
 * shared with the host activity, while cancelling just closes the dialog. The message is parsed as
 * HTML, and onStart makes its links tappable once the dialog view exists.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import eu.lansario.weather.R
import app.widget.viewmodel.PermissionViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PermissionRationaleDialog : BasePermissionRationaleDialog() {

    companion object {
        /**
         * The keys written here, style and permission, are the same ones onCreateDialog reads, so
         * renaming one side alone breaks the lookup.
         */
        fun newInstance(@StyleRes theme: Int, permission: String): DialogFragment {
            val args = bundleOf("style" to theme, "permission" to permission)
            return PermissionRationaleDialog().apply { arguments = args }
        }
    }

    /**
     * Scoped to the activity, so the activity and its other fragments see the same
     * requestedPermission value that this dialog sets.
     */
    private val viewModel: PermissionViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (arguments == null) {
            throw IllegalArgumentException("No style was specified")
        }

        requireArguments().let {
            // A missing style reads as 0 from getInt, but a missing permission stops creation with
            // an exception.
            val theme = it.getInt("style")
            val permission = it.getString("permission")
                ?: throw IllegalArgumentException("Permission must be specified")

            if (activity == null) {
                throw IllegalStateException("must be attached to activity")
            }

            val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(activity, theme))

            // Matching uses contains, so any permission string that includes the background
            // location name, such as the full android.permission.ACCESS_BACKGROUND_LOCATION value,
            // gets the background title and message; anything else falls back to the plain
            // location text.
            val title: String =
                if (permission.contains(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    getString(R.string.permission_title_bg_location)
                else
                    getString(R.string.permission_title_location)

            val message: String =
                if (permission.contains(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    getString(R.string.permission_rationale_bg_location, getString(R.string.app_name))
                else
                    getString(R.string.permission_rationale)

            return builder.setTitle(title)
                .setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.action_grant) { dialog, which ->
                    onGrantClick(
                        permission,
                        dialog,
                        which
                    )
                }
                .setNegativeButton(R.string.action_cancel) { dialog, which -> onCancelClick(dialog, which) }
                .create()
        }
    }

    private fun onGrantClick(permission: String, dialog: DialogInterface?, which: Int) {
        // Only publishes the permission through the shared view model; no system permission
        // request is made here.
        viewModel.requestedPermission.value = permission
        return
    }

    private fun onCancelClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        return
    }

    override fun onStart() {
        super.onStart()

        // Make the link clickable. Needs to be called after show()
        (dialog!!.findViewById<View>(android.R.id.message) as TextView).movementMethod =
            LinkMovementMethod.getInstance()
    }

}
