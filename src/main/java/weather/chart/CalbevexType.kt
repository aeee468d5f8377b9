package weather.chart

/**
 * The meteogram models. One string per type serves as its code in the web API's meteogram list,
 * its page key and its stored preference value.
 */
enum class CalbevexType(val code: String) {
    CALBEVEX_ALADIN_3_DAYS("aladin_3_days"),
    CALBEVEX_ALADIN_8_DAYS("aladin_8_days"),
    CALBEVEX_ALAEF_3_DAYS("alaef_3_days"),
    CALBEVEX_ECMWF_10_DAYS("ecmwf_10_days");

    val key: String get() = code

    val prefValue: String get() = code

    companion object {
        fun fromCode(code: String?): CalbevexType? = entries.firstOrNull { it.code == code }

        fun fromValue(value: String?): CalbevexType? = fromCode(value)
    }
}
