package app.format

import util.NumberFormatter

/** The value with exactly [decimals] decimals and a decimal point, e.g. 3.25f with 1 gives "3.3". */
fun formatDecimal(value: Float, decimals: Int): String = NumberFormatter.format(value, decimals)
