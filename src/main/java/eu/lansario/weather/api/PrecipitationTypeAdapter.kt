/*
 * Gson adapter that reads a precipitation amount sent as a string and returns it as a Float.
 * Writing emits nothing.
 */
package eu.lansario.weather.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class PrecipitationTypeAdapter : TypeAdapter<Float>() {

    override fun write(out: JsonWriter, value: Float) {
        // Nothing is written
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): Float {
        val value = input.nextString()
        // "<0.1" is treated as no precipitation
        return if (value == "<0.1") {
            0.0f
        } else {
            // Any other text is parsed as a number, so "1.5" gives 1.5f, and a non-numeric string
            // throws NumberFormatException.
            value.toFloat()
        }
    }
}
