package weather.chart

import androidx.annotation.StringRes
import eu.lansario.weather.R

/**
 * The meteogram types, one page each, in page order. One string names a type everywhere: the page
 * key, the web API's type code and the value a widget stores (`code` and `prefValue` read `key`).
 */
enum class CalbevexType(val key: String, @StringRes val labelRes: Int) {
    CALBEVEX_ALADIN_3_DAYS("aladin_3_days", R.string.calbevex_type_aladin_3_days),
    CALBEVEX_ALADIN_8_DAYS("aladin_8_days", R.string.calbevex_type_aladin_8_days),
    CALBEVEX_ALAEF_3_DAYS("alaef_3_days", R.string.calbevex_type_alaef_3_days),
    CALBEVEX_ECMWF_10_DAYS("ecmwf_10_days", R.string.calbevex_type_ecmwf_10_days);

    val code: String get() = key

    val prefValue: String get() = key

    val titleResId: Int get() = labelRes

    companion object {
        /** The type named by the string, or null for an unknown one. */
        @JvmStatic
        fun fromValue(value: String?): CalbevexType? = entries.firstOrNull { it.key == value }

        @JvmStatic
        fun fromCode(code: String?): CalbevexType? = fromValue(code)
    }
}
