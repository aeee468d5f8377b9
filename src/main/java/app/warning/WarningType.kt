/*
 * Maps warning type codes to pairs of drawable resources, one for day and one for night, with
 * DEFAULT as the fallback when a code is unknown.
 */
package app.warning

import eu.lansario.weather.R

enum class WarningType(val code: String?, private val iconRes: Int, private val altIconRes: Int) {
    STORM("BURKA", R.drawable.ic_initial, R.drawable.dark_wind),
    RAIN("DAZD", R.drawable.cloudy_day,R.drawable.rainy_1),
    FOG("HMLA", R.drawable.light_fog,R.drawable.light_fog_dark),
    ICE("POLADOVICA", R.drawable.ice,R.drawable.black_ice),
    SNOW("SNEZENIE", R.drawable.snow,R.drawable.snow_dark),
    LOW_TEMPERATURE("TEPLOTYNIZKE", R.drawable.frost,R.drawable.frost_dark),
    HIGH_TEMPERATURE("TEPLOTYVYSOKE", R.drawable.heat, R.drawable.heat_dark),
    FROST_IN_VEGETATION("MRAZ_VO_VEGETACNOM_OBDOBI", R.drawable.frost_in_vegetation_period,R.drawable.frost_in_vegetation_period_dark),
    GROUND_FROST("PRIZEMNYMRAZ", R.drawable.ground_frost, R.drawable.ground_frost_dark),
    WIND("VIETOR", R.drawable.wind, R.drawable.wind_dark),
    MOUNTAIN_WIND("VIETORNAHORACH", R.drawable.strong_wind,R.drawable.strong_wind_dark),
    SNOWDRIFT("ZAVEJE", R.drawable.dark_snow,R.drawable.snow_drift_dark),
    DEFAULT(null, R.drawable.logo_shmu,R.drawable.weather_icon);

    fun getDayIcon(): Int {
        return iconRes
    }
    fun getNightIcon(): Int {
        return altIconRes
    }

    companion object {
        /**
         * Matches codes case-insensitively, so "burka" finds STORM, and DEFAULT is skipped because
         * its code is null. When nothing matches, both branches return DEFAULT's day icon, so an
         * unknown code gives the same drawable by day and by night.
         */
        private fun findIcon(id: String, isDay: Boolean): Int {
            val matchingType = entries.find { type ->
                type.code != null && type.code.equals(id, ignoreCase = true)
            }
            return if (isDay) {
                matchingType?.getDayIcon() ?: DEFAULT.getDayIcon()
            } else {
                matchingType?.getNightIcon() ?: DEFAULT.getDayIcon()
            }
        }
        /**
         * Entry points for string codes. Any text is accepted, and an unmatched code falls back as
         * described above instead of failing.
         */
        fun getDayIcon(id: String): Int = findIcon(id, true)

        fun getNightIcon(id: String): Int = findIcon(id, false)
    }
}
