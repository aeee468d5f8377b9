/*
 * Answers calendar questions in the default time zone: whether dates share a day or hour, whether
 * a date falls today, tomorrow, yesterday or within N days, whether it is daytime, and how to
 * describe a span in localized words. Public functions turn Dates into Calendars and delegate to
 * private Calendar extensions. These extensions compare era, year and day of year, and also hour
 * of day for the hour check. Daylight is judged from a fixed monthly table of sunrise and sunset
 * times, not from a location.
 */
package app.config

import eu.lansario.weather.R

import android.content.Context

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateTimeUtils {

    /**
     * Two calendars match only when era, year and day of year all agree; time of day is ignored. A
     * null on either side throws IllegalArgumentException.
     */
    private fun Calendar?.isSameCalendarDay(cal2: Calendar?): Boolean {
        require(this != null && cal2 != null) { "The dates must not be null" }
        return this[Calendar.ERA] == cal2[Calendar.ERA] && this[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                this[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    private fun Calendar?.isSameCalendarHour(cal2: Calendar?): Boolean {
        require(this != null && cal2 != null) { "The dates must not be null" }
        return this[Calendar.ERA] == cal2[Calendar.ERA] && this[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                this[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR] && this[Calendar.HOUR_OF_DAY] == cal2[Calendar.HOUR_OF_DAY]
    }

    /**
     * Orders by era, then year, then day of year, and ignores time. Late evening of one day is
     * therefore never after early morning of the next, and an equal day returns false.
     */
    private fun Calendar?.isAfterDay(cal2: Calendar?): Boolean {
        require(this != null && cal2 != null) { "The dates must not be null" }
        if (this[Calendar.ERA] < cal2[Calendar.ERA]) return false
        if (this[Calendar.ERA] > cal2[Calendar.ERA]) return true
        if (this[Calendar.YEAR] < cal2[Calendar.YEAR]) return false
        if (this[Calendar.YEAR] > cal2[Calendar.YEAR]) return true
        return this[Calendar.DAY_OF_YEAR] > cal2[Calendar.DAY_OF_YEAR]
    }

    /**
     * True for days strictly after today, up to and including today plus toCompare. With toCompare
     * 3, tomorrow through three days ahead qualify, while today and the fourth day do not. A
     * toCompare of 0 or less never matches.
     */
    private fun Calendar?.isWithinDaysFromNow(toCompare: Int): Boolean {
        require(this != null) { "The date must not be null" }
        val today = Calendar.getInstance()
        val futureDate = Calendar.getInstance()
        futureDate.add(Calendar.DAY_OF_YEAR, toCompare)
        return this.isAfterDay(today) && !this.isAfterDay(futureDate)
    }

    /**
     * Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7) in the default zone.
     */
    fun getDayOfWeek(date: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return cal.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * Hours are truncated: 59 minutes reads as less than an hour and 23.9 hours as 23 hours. 50
     * hours reads as 2 days, because days is hours divided by 24 without rounding.
     */
    fun formatDuration(context: Context, duration: Long): String {
        val hours = TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS).toInt()
        return when {
            hours == 0 -> context.getString(R.string.time_less_than_an_hour)
            hours in 1..<24 ->
                String.format(context.resources.getQuantityString(R.plurals.time_dur_hours, hours), hours)
            else -> {
                val days = hours / 24
                String.format(context.resources.getQuantityString(R.plurals.time_dur_days, days), days)
            }
        }
    }

    fun formatElapsed(context: Context, startMs: Long, durationMs: Long): String {
        val hours = TimeUnit.HOURS.convert(durationMs, TimeUnit.MILLISECONDS).toInt()
        return when {
            hours == 0 -> context.getString(R.string.time_less_than_an_hour)
            hours in 1..<24 ->
                String.format(context.resources.getQuantityString(R.plurals.time_dur_hours, hours), hours)
            else -> {
                // For a day or more, both ends have their hour set to 0 while their minutes stay,
                // so days counts date changes. A start at 22:00 with 26 hours elapsed ends at
                // 00:00 two dates later and reads 2 days, where formatDuration gives 1.
                val timeA = Calendar.getInstance().also {
                    it.time = Date(startMs)
                    it[Calendar.HOUR_OF_DAY] = 0
                }
                val timeB = Calendar.getInstance().also {
                    it.time = Date(startMs + durationMs)
                    it[Calendar.HOUR_OF_DAY] = 0
                }
                val days = TimeUnit.DAYS.convert(
                    timeB.timeInMillis - timeA.timeInMillis, TimeUnit.MILLISECONDS
                ).toInt()
                String.format(context.resources.getQuantityString(R.plurals.time_dur_days, days), days)
            }
        }
    }

    fun currentTimeMillis() = System.currentTimeMillis()

    /**
     * Current daylight saving offset in whole hours, plus one.
     */
    fun getTimeZoneOffsetHours(): Int {
        val tz = Calendar.getInstance()
        val offset = tz.get(Calendar.DST_OFFSET)
        // DST_OFFSET is in milliseconds. An offset of 3,600,000 converts to 1 hour, so 2 is
        // returned; outside daylight saving the offset is 0 and the result is 1.
        return 1 + TimeUnit.HOURS.convert(offset.toLong(), TimeUnit.MILLISECONDS).toInt()
    }

    fun isDaytimeHour(): Boolean {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Daytime spans 07:00 through 19:59; 20:00 already counts as night.
        return hour in 7..<20
    }

    fun isDaytimeNow(): Boolean {
        val now = Calendar.getInstance()
        return isDaylight(now)
    }

    fun isDaylight(now: Calendar): Boolean {
        val sdf = SimpleDateFormat("HH:mm", Locale.US)
        // Calendar.MONTH is zero-based, which matches the JAN to DEC declaration order of the
        // table.
        val monthSunTimes = MonthlySunTimes.values()[now.get(Calendar.MONTH)]
        try {
            // Each bound is a fresh calendar for the current moment with only hour and minute
            // replaced. It therefore keeps today's date and the current seconds, whatever date now
            // holds.
            val fromTime = Calendar.getInstance().apply {
                val c = Calendar.getInstance().apply { time = sdf.parse(monthSunTimes.sunrise)!! }
                this[Calendar.HOUR_OF_DAY] = c[Calendar.HOUR_OF_DAY]
                this[Calendar.MINUTE] = c[Calendar.MINUTE]
            }
            val toTime = Calendar.getInstance().apply {
                val c = Calendar.getInstance().apply { time = sdf.parse(monthSunTimes.sunset)!! }
                this[Calendar.HOUR_OF_DAY] = c[Calendar.HOUR_OF_DAY]
                this[Calendar.MINUTE] = c[Calendar.MINUTE]
            }
            // Both comparisons are strict, so the exact sunrise or sunset minute does not count as
            // daylight.
            return now.after(fromTime) && now.before(toTime)
        } catch (e: ParseException) {
            throw IllegalStateException()
        }
    }

    /**
     * Sunrise and sunset times for each month, indexed by [Calendar.MONTH].
     */
    private enum class MonthlySunTimes(val sunrise: String, val sunset: String) {

        JAN("07:37", "16:25"), FEB("06:59", "17:13"), MAR("06:04", "17:57"), APR("06:01", "19:43"),
        MAY("05:12", "20:25"), JUN("04:51", "20:54"), JUL("05:07", "20:47"), AUG("05:46", "20:05"),
        SEP("06:29", "19:03"), OCT("07:11", "18:02"), NOV("06:59", "16:13"), DEC("07:36", "15:58")
    }

    /**
     * Returns true if first date and second date have the same
     * calendar day of year.
     * @param date1 The first date.
     * @param date2 The second date.
     */
    fun isSameDay(
        date1: Date?, date2: Date?
    ): Boolean {
        require(date1 != null && date2 != null) { "The dates must not be null" }
        val cal1 = Calendar.getInstance().also { it.time = date1 }
        val cal2 = Calendar.getInstance().also { it.time = date2 }
        return cal1.isSameCalendarDay(cal2)
    }

    /**
     * Returns true if first date and second date have the same
     * calendar day and same hour.
     * @param date1 The first date.
     * @param date2 The second date.
     */
    fun isSameHour(
        date1: Date?, date2: Date?
    ): Boolean {
        require(date1 != null && date2 != null) { "The dates must not be null" }
        val cal1 = Calendar.getInstance().also { it.time = date1 }
        val cal2 = Calendar.getInstance().also { it.time = date2 }
        return cal1.isSameCalendarHour(cal2)
    }

    /**
     * Check if date is today.
     */
    fun isToday(date: Date): Boolean {
        return isSameDay(date, Calendar.getInstance().time)
    }

    /**
     * Check if date is tomorrow.
     */
    fun isTomorrow(date: Date): Boolean {
        // The date is moved back 24 hours and compared with now, so any time tomorrow matches:
        // tomorrow at 10:00 becomes today at 10:00.
        return isSameDay(Date(date.time - TimeUnit.DAYS.toMillis(1)), Calendar.getInstance().time)
    }

    /**
     * Check if date falls after today and no later than [toCompare] days from now.
     */
    fun isWithinDays(date: Date?, toCompare: Int): Boolean {
        require(date != null) { "The date must not be null" }
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar.isWithinDaysFromNow(toCompare)
    }

    /**
     * Check if date was yesterday.
     */
    fun isYesterday(date: Date): Boolean {
        // Works like isTomorrow in reverse: the date is moved forward one day before it is
        // compared with today.
        return isSameDay(Date(date.time + TimeUnit.DAYS.toMillis(1)), Calendar.getInstance().time)
    }

    /**
     * Copies wall-clock fields, not the instant: 10:00 in one zone becomes 10:00 in timeZone. The
     * zone and DST offsets are skipped, so the target zone supplies its own.
     */
    fun copyInTimeZone(inputTime: Calendar, timeZone: TimeZone): Calendar {
        val timeInNewTimeZone = Calendar.getInstance(timeZone)
        for (field in Calendar.ERA..Calendar.DST_OFFSET) {
            if (field == Calendar.ZONE_OFFSET || field == Calendar.DST_OFFSET) continue
            timeInNewTimeZone[field] = inputTime[field]
        }
        return timeInNewTimeZone.clone() as Calendar
    }
}
