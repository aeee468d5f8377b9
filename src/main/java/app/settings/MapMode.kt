package app.settings

import androidx.appcompat.app.AppCompatDelegate
import eu.lansario.weather.R

/**
 * The app's day/night theme. It is stored by its constant name; a stored name that is no
 * constant gives null from fromName/parse.
 */
enum class MapMode(val nightMode: Int, private val label: Int) {
    LIGHT(AppCompatDelegate.MODE_NIGHT_NO, R.string.theme_light),
    DARK(AppCompatDelegate.MODE_NIGHT_YES, R.string.theme_dark),
    FOLLOW_SYSTEM(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, R.string.theme_follow_system);

    fun nightMode(): Int = nightMode

    fun labelRes(): Int = label

    companion object SELECTOR {
        /** The modes in the order the choice dialog lists them. */
        fun all(): List<MapMode> = values().toList()

        fun fromName(name: String): MapMode? = values().firstOrNull { it.name == name }

        fun parse(name: String): MapMode? = fromName(name)

        fun defaultMode(): MapMode = FOLLOW_SYSTEM
    }
}
