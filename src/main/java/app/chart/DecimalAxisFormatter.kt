/*
 * Formats chart values with one decimal place, so 12.34 becomes "12.3" and 0.5 "0.5".
 */
package app.chart

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

class DecimalAxisFormatter : ValueFormatter() {
    private val decimalFormat = DecimalFormat("#0.0")
    override fun getFormattedValue(value: Float): String {
        return decimalFormat.format(value)
    }
}
