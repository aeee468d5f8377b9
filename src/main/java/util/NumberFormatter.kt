package util

import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToLong

object NumberFormatter {

    /** Rounds to the given decimals, halves upward: 2.25 to 1 decimal gives 2.3, -2.25 gives -2.2. */
    @JvmStatic
    fun round(value: Double, decimals: Int): Double {
        val factor = 10.0.pow(decimals)
        return (value * factor).roundToLong() / factor
    }

    /** A decimal point and exactly `decimals` digits, e.g. 3.0f with 1 gives "3.0". */
    fun format(value: Float, decimals: Int): String = String.format(Locale.US, "%.${decimals}f", value)
}
