package app.dialog

import eu.lansario.weather.R

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Dialog that informs the user about the background location permission.
 */
class BackgroundPermissionInfoDialog : DialogFragment() {
    companion object Factory {
        /**
         * Create a new instance of the dialog, passing in any necessary arguments.
         * @param style Theme style
         */
        fun newInstance(@StyleRes style: Int): DialogFragment {
            val args = Bundle()
            args.putInt("style", style)
            val fragment = BackgroundPermissionInfoDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only the confirm button reports back. It posts an empty result under
     * "background_location_permission_info_dialog" to the parent fragment manager, and closing any
     * other way posts nothing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Fails fast without newInstance. getInt gives 0 for a missing style.
        if (arguments == null) throw IllegalArgumentException("No style was specified")
        @StyleRes val style = requireArguments().getInt("style")

        // build dialog
        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(activity, style))
            .setTitle(getString(R.string.permission_background_task_title))
            .setMessage(
                getString(
                    R.string.permission_background_task_message,
                    getString(R.string.app_name)
                )
            )
            .setPositiveButton(R.string.dialog_confirm) { _, _ ->
                // notify the parent
                parentFragmentManager.setFragmentResult(
                    "background_location_permission_info_dialog",
                    Bundle()
                )

                // close this dialog
                this.dismiss()
            }

        // create dialog
        return builder.create()
    }
}
