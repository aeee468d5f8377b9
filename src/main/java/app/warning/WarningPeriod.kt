/*
 * Models one warning with its level, texts, and a start and end time in epoch milliseconds, and
 * derives display strings from them. Callers pass the current time into getStatusText,
 * getDetailText and isActiveAt, which classify it as before the start, active, or neither. Both
 * text methods test isBeforeStart first and isActiveAt second, so their answers agree. equals and
 * hashCode use the same six fields, so instances behave consistently as set and map keys.
 */
package app.warning

import eu.lansario.weather.R

import android.content.Context
import app.config.AppUtils
import app.config.DateTimeUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WarningPeriod(val id: String, val level: Int, val title: String, val text: String,
                    private val startTime: Long, private val endTime: Long) : Serializable {
    private fun isBeforeStart(time: Long) : Boolean = time < (startTime)

    /**
     * SimpleDateFormat uses the device's default time zone, so the same startTime can print
     * differently on devices set to other zones. A new formatter is built on each read.
     */
    val formatStart : String get() = SimpleDateFormat("dd.MM. HH:mm", Locale.US).format(startTime)

    val formatEnd : String get() = SimpleDateFormat("dd.MM. HH:mm", Locale.US).format(endTime)

    val duration : Int get() {
        val diff = endTime - startTime
        return diff.toInt()
    }

    fun elapsedSinceStart(time : Long) : Int {
        val diff = time - startTime
        return diff.toInt()
    }

    override fun equals(other : Any?): Boolean {
        if (this === other)
            return true

        if (other !is WarningPeriod)
            return false

        if (id != other.id)
            return false

        if (level != other.level)
            return false

        if (title != other.title)
            return false

        if (text != other.text)
            return false

        if (startTime != other.startTime)
            return false

        if (endTime != other.endTime)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + level
        result = 31 * result + title.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        return result
    }

    /**
     * Each endpoint is worded separately. A time today gives only the clock time, a time yesterday
     * gives the yesterday string plus the clock time, and any other day, including future ones,
     * falls through to the full date and time.
     */
    fun describeTime(context: Context): String {
        var description = context.getString(R.string.from) + " "
        description += if (DateTimeUtils.isToday(Date(startTime))) {
            AppUtils.formatTimeMillis(startTime)
        } else if (DateTimeUtils.isYesterday(Date(startTime))) {
            context.getString(R.string.yesterday) + " " + AppUtils.formatTimeMillis(startTime)
        } else {
            AppUtils.formatDateTime(Date(startTime))
        }
        description += " " + context.getString(R.string.to) + " "
        description += if (DateTimeUtils.isToday(Date(endTime))) {
            AppUtils.formatTimeMillis(endTime)
        } else if (DateTimeUtils.isYesterday(Date(endTime))) {
            context.getString(R.string.yesterday) + " " + AppUtils.formatTimeMillis(endTime)
        } else {
            AppUtils.formatDateTime(Date(endTime))
        }
        return description
    }

    fun formatDuration(context: Context): String? {
        val duration = endTime - startTime
        return DateTimeUtils.formatDuration(context, duration)
    }

    fun getStatusText(context: Context, currentTime: Long): String {
        return if (isBeforeStart(currentTime)) {
            context.getString(R.string.begins)
        } else if (isActiveAt(currentTime)) {
            context.getString(R.string.started)
        } else {
            context.getString(R.string.ended)
        }
    }

    /**
     * Returns text built from the target instant and the milliseconds left until it: the start
     * while the warning is pending, the end while it is active, and null otherwise.
     */
    fun getDetailText(context: Context, currentTime: Long): String? {
        return when {
            isBeforeStart(currentTime) -> {
                DateTimeUtils.formatElapsed(context, startTime, startTime - currentTime)
            }

            isActiveAt(currentTime) -> {
                DateTimeUtils.formatElapsed(context, endTime, endTime - currentTime)
            }

            else -> null
        }
    }

    // True only strictly between start and end.
    fun isActiveAt(currentTime: Long): Boolean {
        // With startTime 1000 and endTime 2000, this accepts 1001 through 1999. At exactly 1000 or
        // 2000, neither this check nor isBeforeStart holds, so getStatusText reports ended and
        // getDetailText returns null.
        val start = startTime + 1
        val end = endTime - 1
        return currentTime <= end && start <= currentTime
    }
}
