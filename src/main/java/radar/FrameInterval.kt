package radar

enum class FrameInterval(
  val frameCount: Int,
) {
  /**
   * findByFrameCount returns null for any count but 4, 8, 12 or 24; counts must stay unique, as
   * the first match wins.
   */
  FRAME_INTERVAL_4(4),
  FRAME_INTERVAL_8(8),
  FRAME_INTERVAL_12(12),
  FRAME_INTERVAL_24(24),
  ;

  /**
   * Returns the integer value associated with this frame interval preset.
   */
  fun getIntervalValue(): Int = frameCount

  /**
   * Lookup helper for converting stored integer values back into [FrameInterval] instances.
   */
  companion object FrameIntervalLookup {
    /**
     * Finds a [FrameInterval] by its associated frame count, or null if none matches.
     */
    fun findByFrameCount(value: Int): FrameInterval? =
      FrameInterval.values().firstOrNull {
        it.getIntervalValue() == value
      }
  }
}
