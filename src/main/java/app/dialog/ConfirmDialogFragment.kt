/*
 * Shows a themed confirmation dialog whose HTML message has tappable links, and reports the user's
 * choice through a view model shared with the parent fragment. The positive button calls two view
 * model methods and then restarts the app through AppRestarter. The negative button and cancelling
 * both write Unit to consentDialogClosed so the parent can react. The theme comes from the "style"
 * argument that newInstance stores, and the links only become clickable once the dialog is shown
 * in onStart.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.util.AppRestarter
import app.widget.viewmodel.SettingsViewModel2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import eu.lansario.weather.R

@AndroidEntryPoint
class ConfirmDialogFragment : DialogFragment() {
    /**
     * Scoped to the parent fragment, so this dialog must be shown through a fragment's child
     * FragmentManager, otherwise requireParentFragment throws.
     */
    private val viewModel by viewModels<SettingsViewModel2>({ requireParentFragment() })

    private fun onPositiveClick(dialogInterface: DialogInterface, which: Int) {
        // The location permission is asked for and data collection is enabled before the restart, so the
        // restarted app starts from that state.
        with(viewModel) {
            locationPermissionRequest.clearValue()
            enableDataCollection()
        }
        AppRestarter.restartApp(requireContext())
    }

    /**
     * The button dismisses without going through onCancel, so this path must send the closed
     * signal itself.
     */
    private fun onNegativeClick(dialogInterface: DialogInterface, which: Int) {
        dismiss()
        viewModel.consentDialogClosed.value = Unit
    }

    /**
     * Covers back press and outside touches, which setCancelable(true) allows.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.consentDialogClosed.value = Unit
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if no arguments were set, and a missing key would read as 0.
        val style = requireArguments().getInt("style")
        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(activity, style))
            .setTitle(R.string.update_location_title)
            .setMessage(HtmlCompat.fromHtml(getString(R.string.update_location_text), HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setCancelable(true)
            .setPositiveButton(R.string.update_location_pos) { dialogInterface: DialogInterface, which ->
                onPositiveClick(
                    dialogInterface,
                    which
                )
            }
            .setNegativeButton(R.string.update_location_neg) { dialogInterface: DialogInterface, which ->
                onNegativeClick(
                    dialogInterface,
                    which
                )
            }
        return builder.create()
    }

    override fun onStart() {
        super.onStart()

        // The message view exists only after super.onStart has shown the dialog, which is why this
        // is not done in onCreateDialog.
        val dialog = dialog!!
        // Make the message links clickable
        val messageTextView =
            dialog.findViewById<View>(android.R.id.message) as TextView // get reference to AlertDialog message TextView
        // Without this the HTML links are drawn but do not respond to taps.
        messageTextView.movementMethod = LinkMovementMethod.getInstance() // enable URLSpan links
    }

    companion object {
        fun newInstance(style: Int): ConfirmDialogFragment {
            val args = Bundle()
            args.putInt("style", style)
            return ConfirmDialogFragment().also {
                it.arguments = args
            }
        }
    }
}
