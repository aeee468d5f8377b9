/*
 * Shows a location search dialog built around an autocomplete field. Every edit passes the full
 * text to the activity-scoped view model through updateQuery. The view model's locations LiveData
 * refills the suggestion adapter. Tapping a suggestion sends its id to selectLocation, hides the
 * keyboard and closes the dialog. The "style" argument from newInstance themes both the inflated
 * layout and the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.config.AppUtils
import app.model.Locality
import app.ui.cards.StationArrayAdapter
import app.widget.viewmodel.WidgetIdViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import eu.lansario.weather.R
import eu.lansario.weather.customAutocomplete.CustomAutoCompleteView

@AndroidEntryPoint
class LocationSearchDialogFragment : DialogFragment() {

    /**
     * Scoped to the activity, so the query and the chosen location are shared with the activity
     * and its other fragments.
     */
    private val viewModel by activityViewModels<WidgetIdViewModel>()

    private var textWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(
            userInput: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }

        // Runs after each change, deletions included, so the view model always gets the whole
        // current text rather than a delta.
        override fun afterTextChanged(editable: Editable) {
            viewModel.updateQuery(editable.toString())
        }
    }

    private fun themedContext(style: Int): Context = ContextThemeWrapper(activity, style)

    private fun updateAdapter(adapter: StationArrayAdapter, localities: List<Locality>) {
        adapter.setItems(localities)
    }

    private fun onItemSelected(
        adapter: StationArrayAdapter,
        autocomplete: CustomAutoCompleteView,
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long,
    ) {
        // getItem can return null, and in that case nothing happens and the dialog stays open.
        val resolvedLocation = adapter.getItem(position)
        resolvedLocation?.let {
            viewModel.selectLocation(it.id)
            AppUtils.hideKeyboard(activity, autocomplete)
            dialog?.dismiss()
        }
    }

    private fun onNegativeClick(autocomplete: CustomAutoCompleteView, dialog: DialogInterface, which: Int) {
        AppUtils.hideKeyboard(activity, autocomplete)
        dialog.dismiss()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Fails with a clear message here, ahead of the IllegalStateException requireArguments
        // would throw at the style lookup below.
        if (arguments == null) {
            throw IllegalArgumentException("No style was specified")
        }
        val activity = requireActivity()
        val adapter = StationArrayAdapter(activity, R.layout.autocomplete_list_item, R.id.textView_title)
        // Each onCreateDialog call makes a new adapter and observer tied to this fragment's
        // lifecycle. A null emission would throw because of the non-null assertion.
        viewModel.locations.observe(this, { updateAdapter(adapter, it!!) })

        val style = requireArguments().getInt("style")
        // The root is null because the dialog supplies the parent when it is shown, which is why
        // the InflateParams lint check is suppressed.
        val autocompleteContainer =
            LayoutInflater.from(themedContext(style)).inflate(R.layout.dialog_location, null) as LinearLayout
        val autocomplete = autocompleteContainer.findViewById<View>(R.id.autocomplete) as CustomAutoCompleteView
        autocomplete.setAdapter(adapter)
        autocomplete.addTextChangedListener(textWatcher)
        autocomplete.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onItemSelected(
                adapter,
                autocomplete,
                parent, view, position, id
            )
        }
        // This uses a second ContextThemeWrapper with the same style, so the dialog chrome and the
        // inflated field share one theme.
        val builder = MaterialAlertDialogBuilder(themedContext(style)).apply {
            setTitle(R.string.location)
            setView(autocompleteContainer) //show autocomplete TextView with name text entry
            // Add action buttons
            setNegativeButton(R.string.cancel) { dialogInterface: DialogInterface, which ->
                onNegativeClick(
                    autocomplete,
                    dialogInterface,
                    which
                )
            }
        }
        val dialog = builder.create()
        // The window may be null, in which case the keyboard mode is not set.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        ) // always show the soft keyboard
        // Focus goes to the field so typing starts searching straight away along with the forced
        // keyboard.
        autocomplete.requestFocus()
        return dialog
    }

    companion object {
        /**
         * Always sets the "style" argument, which onCreateDialog needs.
         */
        fun newInstance(style: Int): DialogFragment {
            val args = Bundle().apply {
                putInt("style", style)
            }
            return LocationSearchDialogFragment().also {
                it.arguments = args
            }
        }
    }
}
