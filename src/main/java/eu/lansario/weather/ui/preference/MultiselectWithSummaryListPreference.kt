package eu.lansario.weather.ui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.MultiSelectListPreference
import eu.lansario.weather.R

/**
 * A multi-select list preference which identifies the currently selected options by
 * displaying a summary string
 */
class MultiselectWithSummaryListPreference(context: Context, attrs: AttributeSet) : MultiSelectListPreference(context, attrs) {

    override fun getSummary(): CharSequence = if (values.isEmpty()) {
        context.getString(R.string.no_data)
    } else {
        // Values with no matching entry give index -1 and are dropped, so unknown stored values
        // never appear in the summary.
        values.map { findIndexOfValue(it) }
              .filter { it >= 0 }
              .map { entries[it] }
              .joinToString(", ")
    }
}
