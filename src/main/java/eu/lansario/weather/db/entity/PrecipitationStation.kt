package eu.lansario.weather.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import app.geo.GeoPoint
import java.util.Date

/**
 * Precipitation station info entity
 */
@Entity(tableName = "precipitationStation")
data class PrecipitationStation (
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,

    var type: String? = null,

    var stationId: String? = null,

    var name: String? = null,

    @SerializedName("dt")
    var timestamp: Date? = null,

    @SerializedName("RR1H")
    var rr1h: Float? = null,

    @SerializedName("RR3H")
    var rr3h: Float? = null,

    @SerializedName("RR6H")
    var rr6h: Float? = null,

    @SerializedName("RR12H")
    var rr12h: Float? = null,

    @SerializedName("RR24H")
    var rr24h: Float? = null,

    var locationType: String? = null,

    var location: GeoPoint? = null
)
