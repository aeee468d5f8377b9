/*
 * Gson adapter that reads a JSON array of two numbers, longitude first and then latitude, into a
 * GeoPoint. Writing emits nothing.
 */
package eu.lansario.weather.api

import com.google.gson.TypeAdapter
import com.google.gson.JsonParseException
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import app.geo.GeoPoint
import java.io.IOException

class LocationTypeAdapter : TypeAdapter<GeoPoint>() {

    override fun write(out: JsonWriter, value: GeoPoint) {
        // Nothing is written
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): GeoPoint {
        input.beginArray()
        // Array order is longitude then latitude, so for [13.4, 52.5] GeoPoint receives 52.5 first
        // and 13.4 second.
        val longitude = input.nextDouble()
        val latitude = input.nextDouble()
        input.endArray()
        // Only building the GeoPoint is inside the try, so a short or malformed array fails in the
        // reader first.
        try {
            return GeoPoint(latitude, longitude)
        } catch (e: Exception) {
            throw JsonParseException("Cannot parse $input")
        }
    }
}
