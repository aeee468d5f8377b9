/*
 * Gson adapter that reads a JSON number of epoch seconds into a Date by way of a calendar set in
 * the CET zone. It hands that calendar to DateTimeUtils.copyInTimeZone with UTC and returns the
 * instant of the calendar it gets back. Writing emits nothing.
 */
package eu.lansario.weather.api

import com.google.gson.TypeAdapter
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import app.config.DateTimeUtils
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class CetDateTypeAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date) {
        // Nothing is written
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): Date {
        // This is read outside the try, so a non-numeric token fails in the reader itself and not
        // as JsonParseException.
        val value = input.nextLong()
        try {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"))
            // Converts seconds to milliseconds, so 1700000000 becomes 1700000000000.
            calendar.timeInMillis = TimeUnit.SECONDS.toMillis(value)
            val utcTimeZone = TimeZone.getTimeZone("UTC")
            val copiedCalendar = DateTimeUtils.copyInTimeZone(calendar, utcTimeZone)
            return copiedCalendar.time
        } catch (e: Exception) {
            throw JsonParseException("Cannot parse $value")
        }
    }
}
