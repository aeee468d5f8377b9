/*
 * Builds a themed Material rating prompt that shows an inflated rating layout together with its
 * title and message and offers three answers. newInstance stores only the style, which
 * onCreateDialog uses for both the inflater's context and the builder, so the custom view and the
 * dialog share one theme. Each button forwards to a different call on a view model shared with the
 * host activity: no thanks disposes the rater, ask later pauses it, and yes resumes it.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import eu.lansario.weather.R
import app.widget.viewmodel.HomeViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class RateDialog : BaseRateDialog() {

    companion object {
        fun newInstance(@StyleRes theme: Int): DialogFragment {
            val args = Bundle().apply { putInt("style", theme) }
            return RateDialog().apply { arguments = args }
        }
    }

    /**
     * Activity-scoped, so the rater state changes made by the buttons reach the same HomeViewModel
     * the activity uses.
     */
    private val viewModel: HomeViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (arguments == null) {
            throw IllegalArgumentException("No style was specified")
        }

        requireArguments().let {
            val theme = it.getInt("style")
            // Inflated with no parent, so no container's layout params apply, and setView attaches
            // it to the dialog; the themed context keeps its styling in line with the dialog.
            val ratingBar =
                (LayoutInflater.from(createThemedContext(theme))
                    .inflate(R.layout.dialog_rating_bar, null)) as LinearLayout

            return createThemedBuilder(theme)
                .setTitle(R.string.options_rater_title)
                .setView(ratingBar)
                .setMessage(R.string.options_rater_description)
                .setNegativeButton(
                    R.string.action_no_thank_you
                ) { dialog, which -> onNegativeClick(dialog, which) }
                .setNeutralButton(
                    R.string.action_ask_again_later
                ) { dialog, which -> onNeutralClick(dialog, which) }
                .setPositiveButton(
                    R.string.action_yes_rater
                ) { dialog, which -> onPositiveClick(dialog, which) }
                .create()
        }
    }

    private fun createThemedContext(@StyleRes style: Int) =
        ContextThemeWrapper(activity, style)

    private fun createThemedBuilder(@StyleRes style: Int) =
        MaterialAlertDialogBuilder(createThemedContext(style))

    private fun onNegativeClick(dialog: DialogInterface?, which: Int) {
        viewModel.disposeRater()
        return
    }

    private fun onNeutralClick(dialog: DialogInterface?, which: Int) {
        viewModel.pauseRater()
        return
    }

    private fun onPositiveClick(dialog: DialogInterface?, which: Int) {
        viewModel.resumeRater()
        return
    }

}
