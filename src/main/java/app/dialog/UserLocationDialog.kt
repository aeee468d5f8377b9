/*
 * Asks the user to confirm a chosen saved location for a widget, titling the dialog with that
 * location's name. newInstance serializes the location and the style into the arguments, and
 * onCreateDialog reads them back to build the themed alert. Submitting stores the location's id
 * through the view model, while cancelling only closes the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import eu.lansario.weather.R
import model.UserLocation
import app.widget.viewmodel.UserStoreViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class UserLocationDialog : BaseUserLocationDialog() {

    companion object {
        fun newInstance(userLocation: UserLocation, @StyleRes theme: Int): DialogFragment {
            val args = Bundle().apply {
                putInt("style", theme)
                putSerializable("user_location", userLocation)
            }
            return UserLocationDialog().apply { arguments = args }
        }
    }

    /**
     * Scoped to this dialog fragment with viewModels() rather than to the activity, so its
     * instance lives and is cleared with the fragment.
     */
    private val viewModel: UserStoreViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (arguments == null) {
            throw IllegalArgumentException("No style was specified")
        }

        requireArguments().let {
            val theme = it.getInt("style")
            // The cast throws if the user_location entry is missing or holds another type, so
            // newInstance is the expected way to create this dialog.
            val userLocation = it.getSerializable("user_location") as UserLocation
            val builder = MaterialAlertDialogBuilder(
                ContextThemeWrapper(
                    activity,
                    theme
                )
            )

            builder.setTitle(getString(R.string.widget_select_title, userLocation.name))
            builder.setPositiveButton(R.string.action_submit) { dialog, which ->
                onConfirmClick(userLocation, dialog, which)
            }
            builder.setNegativeButton(R.string.action_cancel) { dialog, which ->
                onCancelClick(dialog, which)
            }

            return builder.create()
        }
    }

    private fun onConfirmClick(item: UserLocation, dialog: DialogInterface?, which: Int) {
        viewModel.storeWidgetSelection(item.id)
        return
    }

    private fun onCancelClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        return
    }
}
