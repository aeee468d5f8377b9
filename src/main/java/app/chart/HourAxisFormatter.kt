package app.chart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Used as x-axis value formatter. Expects the value to be a number of hours since epoch.
 * Formats it as "dd. HH:mm".
 */
class HourAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // A new SimpleDateFormat per call, in the default time zone. toLong drops fractions of an
        // hour, e.g. 1.9 becomes 1.
        val formatter = SimpleDateFormat("dd. HH:mm", Locale.US)
        // Value is in hours
        return formatter.format(Date(value.toLong() * TimeUnit.HOURS.toMillis(1)))
    }
}
