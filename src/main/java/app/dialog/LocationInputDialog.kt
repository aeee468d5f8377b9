/*
 * Collects a name from the user and saves it with a location passed in when the dialog is made.
 * newInstance stores the theme style and the GeoPoint in the fragment arguments. onCreateDialog
 * reads both back, checks the location, inflates the input layout under the theme and builds the
 * alert. The save button hands the typed name and the location to the fragment's
 * StationEditorViewModel, and both buttons hide the keyboard before dismissing.
 */
package app.dialog

import eu.lansario.weather.R

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.config.AppUtils
import app.geo.GeoPoint
import app.widget.viewmodel.StationEditorViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

/**
 * Dialog that lets the user enter a name and save it with a location.
 */
@AndroidEntryPoint
class LocationInputDialog : BaseLocationInputDialog() {
    companion object Factory {
        /**
         * Create a new instance of the dialog, passing in any necessary arguments.
         * @param latLng The location to save
         * @param style Theme style
         */
        fun newInstance(
            latLng: GeoPoint,
            style: Int
        ): DialogFragment {
            val args = Bundle()
            args.putInt("style", style)
            // The GeoPoint goes in as a Serializable, so onCreateDialog reads it back under the
            // same "location" key and casts it.
            args.putSerializable("location", latLng)
            val fragment = LocationInputDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to this fragment by viewModels, so this instance is not shared with the activity.
     */
    private val viewModel by viewModels<StationEditorViewModel>()

    /**
     * Creates a themed dialogue context.
     * @param style Style
     * @return Themed context
     */
    private fun createThemedContext(@StyleRes style: Int): Context = ContextThemeWrapper(activity, style)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing bundle, a missing key or a null value each fails here with its own message,
        // before the cast below.
        if (arguments == null) throw IllegalArgumentException("No style was specified")
        if (!this.requireArguments().containsKey("location"))
            throw IllegalArgumentException("No location specified")
        if (this.requireArguments().getSerializable("location") == null)
            throw IllegalArgumentException("Locality must not be null")
        val location: GeoPoint = requireArguments().getSerializable("location") as GeoPoint

        // input to capture user defined string
        @StyleRes val style = requireArguments().getInt("style")
        // Inflated with no parent because setView on the builder attaches it to the dialog, and
        // the suppression covers that lint warning.
        @Suppress("InflateParams") val layout = LayoutInflater.from(createThemedContext(style))
            .inflate(R.layout.dialog_location_input, null) as LinearLayout
        val input = layout.findViewById<EditText>(R.id.input)

        // build dialog
        val builder = MaterialAlertDialogBuilder(createThemedContext(style))
        builder.setTitle(R.string.card_location_title)
        builder.setView(layout)
        // Blank input saves nothing; otherwise the text is stored with the location before the
        // keyboard is hidden.
        builder.setPositiveButton(R.string.card_create_location) { dialogInterface, _ ->
            if (input.text.isNullOrEmpty()) return@setPositiveButton
            viewModel.saveStation(input.text.toString(), location)
            AppUtils.hideKeyboard(activity, input)
            dialogInterface.dismiss()
        }
        builder.setNegativeButton(R.string.card_cancel) { dialogInterface, _ ->
            AppUtils.hideKeyboard(activity, input)
            dialogInterface.dismiss()
        }

        // create dialog
        val dialog = builder.create()
        // Asks for the soft keyboard to show when the dialog opens, and the call is skipped if the
        // window is null.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        return dialog
    }
}
