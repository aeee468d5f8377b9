package eu.lansario.weather.dto

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import eu.lansario.weather.api.CetDateTypeAdapter
import java.util.Date

/**
 * Calbevex image reference
 */
class Calbevex(

    @SerializedName("typ")
    var type: String,

    @SerializedName("fname")
    var link: String,

    @JsonAdapter(CetDateTypeAdapter::class)
    @SerializedName("dt")
    var timestamp: Date,

    @SerializedName("base_url")
    var baseUrl: String
)
