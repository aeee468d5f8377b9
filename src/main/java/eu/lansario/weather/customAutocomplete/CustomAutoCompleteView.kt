package eu.lansario.weather.customAutocomplete

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * Autocomplete view that always shows all suggestions
 */
class CustomAutoCompleteView(
    context: Context,
    attrs: AttributeSet
) : AppCompatAutoCompleteTextView(context, attrs) {

    /**
     * Ignores the typed text and filters with an empty string.
     */
    override fun performFiltering(text: CharSequence, keyCode: Int) {
        // The adapter's filter always gets an empty constraint, so typed text never narrows the
        // suggestion list.
        super.performFiltering("", keyCode)
    }

    /**
     * Allow to filter without constraints
     */
    override fun enoughToFilter(): Boolean = true
}
