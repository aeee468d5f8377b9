package app.chart

import com.github.mikephil.charting.formatter.ValueFormatter

/** Leaves the labels of an axis empty. */
class HiddenAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = ""
}
