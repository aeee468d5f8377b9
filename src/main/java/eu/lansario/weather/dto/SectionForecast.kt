/*
 * Gson-mapped record for one entry of a text forecast. Each property reads the JSON key named in
 * its SerializedName annotation.
 */
package eu.lansario.weather.dto

import eu.lansario.weather.api.UtcDateTypeAdapter
import java.util.Date
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class SectionForecast (

	@SerializedName("predpoved") val forecast: String,
	@SerializedName("dt_ts") @JsonAdapter(UtcDateTypeAdapter::class) val timestamp: Date,
	@SerializedName("dt") val date: String,
	@SerializedName("den") val day: String,
	@SerializedName("type") val type: String,
	@SerializedName("situacia") val situation: String,
	@SerializedName("vydal") val issuer: String
)
