package app.dialog

import eu.lansario.weather.R

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.ui.BaseActivity
import app.widget.viewmodel.SettingsViewModel2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

/**
 * Dialog showing an HTML message with links that asks the user to confirm a reset.
 */
@AndroidEntryPoint
class LinkMessageDialog : DialogFragment() {
    companion object Factory {
        /**
         * Create a new instance of the dialog, passing in any necessary arguments.
         * @param style Theme style
         */
        fun newInstance(@StyleRes style: Int): LinkMessageDialog {
            val args = Bundle()
            args.putInt("style", style)
            val fragment = LinkMessageDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to the activity, so the cleared data is the same instance its other screens use.
     */
    private val viewModel by activityViewModels<SettingsViewModel2>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @StyleRes val style = requireArguments().getInt("style")

        // build dialog
        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(activity, style))
            .setTitle(R.string.reset_button)
            .setMessage(HtmlCompat.fromHtml(getString(R.string.reset_message), HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setCancelable(true)
            .setPositiveButton(R.string.reset_delete_button_label) { _, _ ->
                viewModel.locationPermissionRequest.clearValue()
                // Runs after the location permission is asked for, then the activity is reloaded through
                // BaseActivity.reload. Confirm does not call dismiss itself.
                viewModel.enableDataCollection()
                BaseActivity.reload(this@LinkMessageDialog.requireContext())
            }
            .setNegativeButton(R.string.reset_cancel_button_label) { _, _ ->
                this.dismiss()
            }

        // create dialog
        return builder.create()
    }

    /**
     * The message view exists only once the dialog has been created, so links are enabled here
     * after super.onStart. Without a LinkMovementMethod the HTML links are shown but cannot be
     * tapped.
     */
    override fun onStart() {
        // enables hyperlinks in the TextView
        super.onStart()
        // dialog is set by onCreateDialog before onStart. android.R.id.message is the alert's
        // message TextView.
        val textView = this.dialog!!.findViewById<View>(android.R.id.message) as TextView
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
