package app.dialog

import eu.lansario.weather.R

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Dialog that shows a message with a single confirm button.
 */
class ConfirmDialog : DialogFragment() {

    companion object Factory {
        /**
         * Create a new instance of the dialog, passing in any necessary arguments.
         * @param style Theme style
         */
        fun newInstance(@StyleRes style: Int): ConfirmDialog {
            val args = Bundle()
            args.putInt("style", style)
            val fragment = ConfirmDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shows a message only. Confirm just dismisses, and nothing is reported back to the caller.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the dialog was not created through newInstance. A missing
        // style reads as 0.
        @StyleRes val style = requireArguments().getInt("style")

        // build dialog
        val builder = MaterialAlertDialogBuilder(ContextThemeWrapper(activity, style))
            .setTitle(R.string.destination_required_title)
            .setMessage(R.string.destination_required_body)
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_confirm) { _, _ ->
                this.dismiss()
            }

        // create dialog
        return builder.create()
    }
}
