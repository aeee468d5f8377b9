package converter

import java.util.Date

/** Stores a Date as its epoch milliseconds; null stays null either way. */
class DateConverter {
    fun toTimestamp(date: Date?): Long? = date?.time

    fun toDate(timestamp: Long?): Date? = timestamp?.let { Date(it) }

    fun dateToTimestamp(date: Date?): Long? = toTimestamp(date)

    fun fromTimestamp(timestamp: Long?): Date? = toDate(timestamp)
}
