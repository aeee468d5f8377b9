package eu.lansario.weather.dto

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import eu.lansario.weather.api.LocationTypeAdapter
import app.geo.GeoPoint

/**
 * Geografical location with coordinates
 */
data class Location(
    @SerializedName("type")
    val type: String,

    @JsonAdapter(LocationTypeAdapter::class)
    @SerializedName("coordinates")
    val coordinates: GeoPoint
)
