package app.chart

import android.content.Context
import com.github.mikephil.charting.formatter.ValueFormatter
import eu.lansario.weather.R
import kotlin.math.roundToInt

/** Labels a 0-360 degree axis with the compass point nearest to each value (N, E, S, W). */
class WindDirectionFormatter(context: Context) : ValueFormatter() {
    private val points = context.resources.getStringArray(R.array.compass_points)

    override fun getFormattedValue(value: Float): String =
        points[((value / 90f).roundToInt() % 4 + 4) % 4]
}
