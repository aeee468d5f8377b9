/*
 * Shows every MapMode as a single-choice list with the current one checked, and on confirm applies
 * the chosen one through the activity-scoped ThemeViewModel. newInstance passes the current mode
 * by its enum name, and onCreateDialog turns it back into a MapMode to find the checked row. The
 * confirm handler reads the checked row from the dialog's ListView and maps it back through
 * MapMode.all(), so the labels and the lookup rely on that list keeping one order.
 */
package app.dialog

import eu.lansario.weather.R

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.settings.MapMode
import app.widget.viewmodel.ThemeViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

/**
 * Dialog that allows the user to choose a mode.
 */
@AndroidEntryPoint
class ModeChoiceDialog : DialogFragment() {
    companion object Factory {
        /**
         * Create a new instance of the dialog, passing in any necessary arguments.
         * @param mode The currently used mode
         */
        fun newInstance(mode: MapMode): ModeChoiceDialog {
            val args = Bundle()
            args.putString("currentMode", mode.name)
            val fragment = ModeChoiceDialog()
            fragment.arguments = args
            return fragment
        }
    }

    private val viewModel by activityViewModels<ThemeViewModel>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both !! and valueOf throw if the argument is missing or is not a constant name, so the
        // dialog must be built through newInstance.
        val savedMode = MapMode.valueOf(requireArguments().getString("currentMode")!!)
        val modeList = MapMode.all()
        // indexOf gives -1 when the mode is not in the list, which leaves no row checked.
        val checkedItem = modeList.indexOf(savedMode)

        // single choice alert dialog
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.dialog_mode_title)
            .setSingleChoiceItems(
                modeList.map { getString(it.labelRes()) }.toTypedArray(),
                checkedItem
            ) { _, _ -> }
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_confirm) { dialog, _ ->
                val alertDialog = dialog as AlertDialog
                val listView = alertDialog.listView
                val checkedItemPosition = listView.checkedItemPosition

                // update theme mode
                val newMode = MapMode.all()[checkedItemPosition]
                viewModel.setThemeMode(newMode)
                this.dismiss()
            }
            .setNegativeButton(R.string.card_cancel) { _, _ ->
                this.dismiss()
            }
            .create()
        return dialog
    }
}
