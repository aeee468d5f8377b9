package eu.lansario.weather.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Entity for text forecast
 */
@Entity(tableName = "textForecast")
data class TextForecast(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,

    var localityId: Long? = null,

    var situationText: String? = null,

    var forecastText: String? = null,

    @SerializedName("type")
    val type: String,

    var issuer: String? = null,

    var forecastDate: Date? = null
)
