package app.chart

import android.content.Context
import eu.lansario.weather.R
import app.config.DateTimeUtils
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import java.util.Date

/**
 * Used as x-axis value formatter.
 * Formats the value as the weekday followed by an empty second line.
 * Expects the value to be a number of seconds after the [referenceTimestamp].
 */
@Suppress("MagicNumber")
class DateAxisFormatter(private val context: Context, private val viewPortHandler: ViewPortHandler) : ValueFormatter() {
    private var referenceTimestamp: Long = 0


    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // The reference is in milliseconds and value in seconds; e.g. value 86400 is one day after
        // the reference.
        val date = Date(referenceTimestamp + value.toLong() * 1000)

        val weekdays: Array<String> = context.resources.getStringArray(
            R.array.weekdays
        )
        val weekday: String = weekdays[(DateTimeUtils.getDayOfWeek(date)) - 1]
        // The trailing line break gives an empty second line, so the label still splits into two
        // lines.
        return "$weekday\n"
    }

    fun setReferenceTimestamp(referenceTimestamp: Long) {
        this.referenceTimestamp = referenceTimestamp
    }
}
