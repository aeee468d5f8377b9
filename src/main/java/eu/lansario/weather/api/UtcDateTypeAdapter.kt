/*
 * Gson adapter that reads a JSON number of epoch seconds and returns the matching Date. Writing
 * emits nothing.
 */
package eu.lansario.weather.api

import com.google.gson.TypeAdapter
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

class UtcDateTypeAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date) {
        // Nothing is written
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): Date {
        // A non-numeric token fails here, outside the try, and so is not wrapped in
        // JsonParseException.
        val value = input.nextLong()
        try {
            // Date counts milliseconds, so 60 seconds becomes Date(60000).
            return Date(TimeUnit.SECONDS.toMillis(value))
        } catch (e: Exception) {
            throw JsonParseException("Cannot parse $value")
        }
    }
}
