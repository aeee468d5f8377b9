/*
 * Formats wind speeds and maps text wind codes to a ConsentMode or to degrees.
 */
package app.consent.mode

import kotlin.math.roundToInt

import logging.Logger

import util.NumberFormatter

object WindHelper {
    /**
     * For km/h the speed is multiplied by 3.6 and rounded to a whole number, so 5.0 gives 18 km/h.
     */
    fun formatSpeed(speed: Float, kmh: Boolean): String {
        return if (kmh) {
            (speed * 3.6f).roundToInt().toString() + " km/h"
        } else {
            NumberFormatter.format(speed, 1) + " m/s"
        }
    }

    fun isCalm(code: String?): Boolean {
        return "BEZV" == code
    }

    private fun isChangeable(code: String): Boolean {
        return "PREM" == code
    }

    /**
     * The two fixed codes are checked before toDegrees, so only one of its eight codes yields
     * REGULAR; any other code gives null after toDegrees logs it.
     */
    fun toCondition(code: String?): ConsentMode? {
        return when {
            code == null -> null
            isChangeable(code) -> ConsentMode.CHANGEABE
            isCalm(code) -> ConsentMode.CALM
            toDegrees(code) != null -> ConsentMode.REGULAR
            else -> null
        }
    }

    /**
     * Null returns null without logging, and any unlisted code is logged; for example JV gives
     * 315.
     */
    fun toDegrees(code: String?): Int? {
        return when (code) {
            "S" -> 180
            "SV" -> 225
            "V" -> 270
            "SZ" -> 135
            "J" -> 0
            "JV" -> 315
            "JZ" -> 45
            "Z" -> 90
            null -> null
            else -> {
                Logger.logFormat("Unsupported wind direction: %s", code)
                null
            }
        }
    }
}
