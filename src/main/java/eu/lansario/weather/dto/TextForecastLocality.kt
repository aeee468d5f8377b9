/*
 * Gson-mapped section of a text forecast: its key, its name and the SectionForecast entries read
 * from section_forecasts.
 */
package eu.lansario.weather.dto

import com.google.gson.annotations.SerializedName

data class TextForecastLocality (

	@SerializedName("section_key") val key: String,
	@SerializedName("section_name") val name: String,
	@SerializedName("section_forecasts") val forecasts: List<SectionForecast>
)
