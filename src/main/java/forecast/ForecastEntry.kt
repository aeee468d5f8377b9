package forecast

import java.util.Date

/**
 * One day's text forecast. Its readers name the values title (`situation`), body/text
 * (`forecast`, HTML when isHtml/`html`), summary/footer (`issuer`) and time/date (`forecastDate`).
 * No source gives the moon rise and set times.
 */
data class ForecastEntry(
    val situation: String?,
    val forecast: String?,
    val html: Boolean,
    val issuer: String?,
    val forecastDate: Date?,
    val moonRiseMoonSet: String? = null
) {
    val title: String? get() = situation
    val body: String? get() = forecast
    val text: String? get() = forecast
    val summary: String? get() = issuer
    val footer: String? get() = issuer
    val time: Date? get() = forecastDate
    val date: Date? get() = forecastDate
    val isHtml: Boolean get() = html
}
