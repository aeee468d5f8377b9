package radar

import eu.lansario.weather.R

import android.content.Context

enum class MapTheme(
  val resId: Int,
  val key: String,
) {
  MAP_DARK(R.string.theme_dark, "dark"),
  MAP_LIGHT(R.string.theme_light, "light"),
  /**
   * The stored key is "theme", not the enum name.
   */
  FOLLOW_THEME(R.string.theme_follow_system, "theme"),
  ;

  /**
   * Lookup helper for converting stored keys or labels back into [MapTheme] instances.
   */
  companion object MapThemeLookup {
    /**
     * Finds a [MapTheme] by its key, or null if none matches.
     */
    fun findByKey(value: String?): MapTheme? =
      MapTheme.values().firstOrNull {
        // Every key is non-null, so a null value never matches and yields null.
        it.key == value
      }

    /**
     * Finds a [MapTheme] by its label, or null if none matches.
     */
    fun findByLabel(context: Context, value: String): MapTheme? =
      MapTheme.values().firstOrNull { context.getString(it.resId) == value }
  }
}
