/*
 * Groups the warning periods of one City and renders them as text, either as short "name - title"
 * lines or as a longer message for chosen warnings.
 */
package app.warning

import eu.lansario.weather.R

import android.content.Context
import app.model.City

class RegionWarnings(val region: City, val warnObjects: MutableList<WarningPeriod>) {

    fun getWarningCount() = warnObjects.size

    fun getWarningSummaries(): List<String> {
        return warnObjects.map { warning ->
            "${region.name} - ${warning.title}"
        }
    }

    /**
     * Positions are indices into warnObjects, and the loop walks warnObjects rather than
     * positions. Output therefore follows list order, and duplicate or out-of-range indices are
     * ignored. For example, positions [2, 0] print warning 0 and then warning 2.
     */
    fun buildMessage(context: Context, positions: List<Int>): String {
        var warningInfo = context.getString(R.string.warnings_for_location, region.name) + "\n"
        warnObjects.forEachIndexed { i, warning ->
            if (positions.contains(i)) {
                warningInfo +=
                    "${warning.title} ${context.getString(R.string.level, warning.level)}\n" +
                            "${context.getString(R.string.from)} ${warning.formatStart} ${context.getString(R.string.to)} ${warning.formatEnd}\n" +
                            "${warning.text}\n\n"
            }
        }
        return warningInfo
    }
}
