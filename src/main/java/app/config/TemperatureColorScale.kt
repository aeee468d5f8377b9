/*
 * Maps a temperature value to a StationIcon, pairing a colour resource with a circle drawable.
 * Thresholds are checked from the highest down.
 */
package app.config

import eu.lansario.weather.R

import android.content.Context
import androidx.core.content.ContextCompat
import o3.StationIcon

object TemperatureColorScale {

    fun getTemperatureStyle(context: Context, temperature: Double): StationIcon {
        // Each bound is strict, and the first bound exceeded wins. For example, 75 gives temp75,
        // while exactly 70 falls through to temp55. Values at or below 1, including negatives and
        // NaN, whose comparisons are all false, reach temp0.
        return if (temperature > 90) {
            StationIcon(ContextCompat.getColor(context, R.color.temp95), R.drawable.ic_daytime_circle_black_24dp)
        } else if (temperature > 70) {
            StationIcon(ContextCompat.getColor(context, R.color.temp75), R.drawable.ic_daytime_circle_black_24dp)
        } else if (temperature > 50) {
            StationIcon(ContextCompat.getColor(context, R.color.temp55), R.drawable.ic_daytime_circle_black_24dp)
        } else if (temperature > 35) {
            StationIcon(ContextCompat.getColor(context, R.color.temp35), R.drawable.ic_daytime_circle_black_24dp)
        } else if (temperature > 20) {
            StationIcon(ContextCompat.getColor(context, R.color.temp20), R.drawable.ic_daytime_circle_black_24dp)
        } else if (temperature > 10) {
            StationIcon(ContextCompat.getColor(context, R.color.temp10), R.drawable.ic_daytime_circle_black_24dp)
        } else if (temperature > 5) {
            // From this threshold downward, the bordered circle drawable replaces the plain one.
            StationIcon(ContextCompat.getColor(context, R.color.temp5), R.drawable.ic_daytime_border_circle_black_24dp)
        } else if (temperature > 1) {
            StationIcon(ContextCompat.getColor(context, R.color.temp1), R.drawable.ic_daytime_border_circle_black_24dp)
        } else {
            StationIcon(ContextCompat.getColor(context, R.color.temp0), R.drawable.ic_daytime_border_circle_black_24dp)
        }
    }
}
