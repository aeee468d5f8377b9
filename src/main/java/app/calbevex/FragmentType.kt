/*
 * Ties each navigation menu item id to a fragment type, using the enum ordinal as the index that
 * indexOfMenuId returns and fromIndex turns back into a type. The declaration order of the
 * constants therefore defines these indices. Only the about screen is flagged as not shown in
 * navigation.
 */
package app.calbevex

import eu.lansario.weather.R

enum class FragmentType(private val menuId: Int, val showInNavigation: Boolean) {
    CALBEVEX_FRAGMENT(R.id.nav_view_calbevex, true),
    CURRENT_WEATHER_FRAGMENT(R.id.nav_view_current_weather, true),
    TEXT_FORECAST_FRAGMENT(R.id.nav_view_text_forecast, true),
    RADAR_FRAGMENT(R.id.nav_view_radar, true),
    PRECIP_FRAGMENT(R.id.nav_view_precip, true),
    WARN_FRAGMENT(R.id.nav_view_warnings, true),
    ABOUT_APP_FRAGMENT(R.id.nav_view_about, false);

    companion object {
        /**
         * A linear scan over all constants; an id that matches none of them throws.
         */
        fun indexOfMenuId(menuId: Int): Int {
            for (ft in FragmentType.values()) {
                if (ft.menuId == menuId) {
                    return ft.ordinal
                }
            }
            throw IllegalArgumentException("invalid menuId")
        }

        fun fromIndex(index: Int): FragmentType {
            // An index outside the ordinals throws ArrayIndexOutOfBoundsException.
            return values()[index]
        }
    }

}
