/*
 * Decides whether two ItemRecord values describe the same warning by comparing six fields with ==,
 * so a change in any one of them, even only the text, counts as a different warning.
 */
package app.warning

import model.ItemRecord

object WarningComparator {
    fun isSameWarning(warning1: ItemRecord, warning2: ItemRecord): Boolean {
        return warning1.warningId == warning2.warningId &&
                warning1.level == warning2.level &&
                warning1.title == warning2.title &&
                warning1.text == warning2.text &&
                warning1.startTime == warning2.startTime &&
                warning1.endTime == warning2.endTime
    }
}
