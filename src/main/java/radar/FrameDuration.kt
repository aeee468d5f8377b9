package radar

import eu.lansario.weather.R

import android.content.Context

enum class FrameDuration(
  val labelRes: Int,
  val durationMs: Int,
) {
  /**
   * findByLabel compares against strings resolved through the given context, so a label saved in
   * another language may not match.
   */
  FRAME_DURATION_500(R.string.frame_duration_500, 500),
  FRAME_DURATION_200(R.string.frame_duration_200, 200),
  ;

  /**
   * Lookup utilities for translating stored values back into frame durations.
   */
  companion object FrameDurationLookup {
    /**
     * Returns the frame duration matching the provided label, or null when none match.
     */
    fun findByLabel(context: Context, value: String): FrameDuration? =
      FrameDuration.values().firstOrNull { context.getString(it.labelRes) == value }
    /**
     * Returns null for any duration other than 500 or 200.
     */
    fun findByDuration(value: Int): FrameDuration? =
      FrameDuration.values().firstOrNull { it.durationMs == value }
  }
}
