package radar

enum class TimeStep(
  val label: String,
  val minutes: Int,
) {
  /**
   * minutes holds the step in units of five minutes, not minutes: "30 min" is 6 and "1 h" is 12.
   * findByMinutes expects these counts.
   */
  FRAME_INTERVAL_5MIN("5 min", 1),
  FRAME_INTERVAL_10MIN("10 min", 2),
  FRAME_INTERVAL_15MIN("15 min", 3),
  FRAME_INTERVAL_30MIN("30 min", 6),
  FRAME_INTERVAL_1H("1 h", 12),
  ;

  /**
   * Returns the integer value associated with this frame interval preset.
   */
  fun getMinutesValue(): Int = minutes

  /**
   * Returns the user-facing label for this time step.
   */
  fun getDisplayLabel(): String = label

  /**
   * Lookup helper for converting stored values back into [TimeStep] instances.
   */
  companion object TimeStepLookup {
    /**
     * Finds a [TimeStep] by its label, or null if none matches.
     */
    fun findByDisplayLabel(string: String): TimeStep? =
      TimeStep.values().firstOrNull {
        // Exact match, so "5min" or "5 Min" returns null.
        it.getDisplayLabel() == string
      }

    /**
     * Finds a [TimeStep] by its associated value, or null if none matches.
     */
    fun findByMinutes(value: Int): TimeStep? =
      TimeStep.values().firstOrNull {
        it.getMinutesValue() == value
      }
  }
}
