package app.chart

import android.content.Context
import eu.lansario.weather.R
import app.config.DateTimeUtils
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Used as x-axis value formatter.
 * Formats the value as "HH" and adds the day of week below at noon.
 * Expects the value to be a number of seconds after the [referenceTimestamp].
 * Shows hour labels at intervals that depend on the zoom level and the number of axis entries.
 */
@Suppress("MagicNumber")
class DateTimeAxisFormatter(private val context: Context, private val viewPortHandler: ViewPortHandler) : ValueFormatter() {
    /**
     * Milliseconds; stays 0 until setReferenceTimestamp is called.
     */
    private var referenceTimestamp: Long = 0


    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // Value is in seconds and fractions are dropped; e.g. value 3600 is one hour after the
        // reference.
        val date = Date(referenceTimestamp + value.toLong() * 1000)

        val formatter = SimpleDateFormat("HH", Locale.US)

        val weekdays: Array<String> = context.resources.getStringArray(
            R.array.weekdays
        )
        // getDayOfWeek is taken as 1-based, so the weekdays array must hold one entry per day.
        val weekday: String = weekdays[DateTimeUtils.getDayOfWeek(date) - 1]

        val calendar = Calendar.getInstance()
        calendar.time = date
        val hour = calendar.get(Calendar.HOUR_OF_DAY)

        // Zoom progress from 0 at scale 1 to 1 at maxScaleX; e.g. scaleX 5 with maxScaleX 9 gives
        // 0.5. If maxScaleX is 1 the result is not a number and the else branch applies.
        val currentScale = (viewPortHandler.scaleX - 1f) / (viewPortHandler.maxScaleX - 1f)
        // More than 60 entries: hour labels are hidden up to 0.3, and the date joins the weekday
        // only above 0.3.
        val label: String = if (axis!!.mEntries.size > 60) {
            // hours between shown labels, 0 hides them
            val showEachHour = when (currentScale) {
                in 0.0f..0.3f -> 0
                in 0.3f..0.6f -> 12
                in 0.6f..1f -> 6
                else -> 6
            }
            // when takes the first matching range, so exactly 0.3 hides the hours. The line break
            // is always added, so every label has two lines.
            var value2 = ""
            if (showEachHour != 0 && hour % showEachHour == 0) {
                // hour
                value2 += formatter.format(date)
            }
            // new line
            value2 += "\n"
            // The second line stays empty except at noon, where the weekday goes.
            if (hour == 12) {
                value2 += if (currentScale > 0.3f) {
                    "$weekday ${SimpleDateFormat("dd.", Locale.US).format(date)}"
                } else {
                    weekday
                }
            }
            value2
        } else {
            // Sparse axis: an hour every 6 hours when zoomed out and every 2 when zoomed in; the
            // full date is always shown at noon.
            val showEachHour = when (currentScale) {
                in 0.0f..0.3f -> 6
                in 0.3f..1f -> 2
                else -> 2
            }

            var value2 = ""
            // hour
            if (hour % showEachHour == 0) {
                value2 += formatter.format(date)
            }
            // newline
            value2 += "\n"
            if (hour == 12) {
                value2 += "$weekday ${SimpleDateFormat("dd.", Locale.US).format(date)}"
            }
            value2
        }

        return label
    }

    fun setReferenceTimestamp(referenceTimestamp: Long) {
        this.referenceTimestamp = referenceTimestamp
    }
}
