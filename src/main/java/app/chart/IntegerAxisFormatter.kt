/*
 * Shows chart values as whole numbers, cut toward zero: 2.9 gives "2", -2.9 gives "-2".
 */
package app.chart

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

class IntegerAxisFormatter : ValueFormatter() {
    private val integerFormat = DecimalFormat("#")
    override fun getFormattedValue(value: Float): String {
        return integerFormat.format(value.toInt())
    }
}
