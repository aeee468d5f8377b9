/*
 * Gson adapter that reads a value as text and returns its Float value, or null when the text is
 * not a number. Writing emits nothing.
 */
package eu.lansario.weather.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class SafeFloatTypeAdapter : TypeAdapter<Float?>() {

    override fun write(out: JsonWriter, value: Float?) {
        // Nothing is written
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): Float? {
        // nextString also accepts a JSON number token, so both 12 and "12" give 12.0f.
        val value = input.nextString()
        return try {
            value.toFloat()
        } catch (e: NumberFormatException) {
            null
        }
    }
}
