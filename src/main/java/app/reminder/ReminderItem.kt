package app.reminder

import java.util.Date

/**
 * One row of ForecastAdapter: a day's text forecast and whether its card is expanded.
 */
data class ReminderItem(
    val title: String?,
    val body: String?,
    val html: Boolean,
    val summary: String?,
    val time: Date,
    var expanded: Boolean = false
)
