package eu.lansario.weather.db.entity

import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Entity for text forecast
 */
@Entity(tableName = "textForecast")
data class TextForecast(
    var id: Int = 0,

    var localityId: Long? = null,

    var situationText: String? = null,

    var forecastText: String? = null,

    @SerializedName("type")
    val type: String,

    var issuer: String? = null,

    var forecastDate: Date? = null
)
