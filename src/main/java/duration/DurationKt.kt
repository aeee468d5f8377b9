package duration

/**
 * Packs [normalValue] with the unit tag [unitDiscriminator] into the lowest bit of a raw [Duration] value.
 */
internal fun durationOf(normalValue: Long, unitDiscriminator: Int): Duration =
  Duration((normalValue shl 1) + unitDiscriminator)

/**
 * Returns a [Duration] holding [normalMillis] tagged as milliseconds.
 */
internal fun durationOfMillis(normalMillis: Long): Duration =
  Duration((normalMillis shl 1) + 1)

/**
 * Returns a [Duration] holding [normalNanos] tagged as nanoseconds.
 */
private fun durationOfNanos(normalNanos: Long): Duration =
  Duration(normalNanos shl 1)

/**
 * Return [millis] milliseconds in nanoseconds.
 */
internal fun millisToNanos(millis: Long): Long = millis * 1_000_000

/**
 * Returns a [Duration] equal to this [Int] number of the specified [unit].
 */
fun Int.toDuration(unit: DurationUnit): Duration =
  if (unit <= DurationUnit.SECONDS) {
    // Any Int in seconds or smaller fits: Int.MAX_VALUE seconds is about 2.1e18 ns, under the
    // 4.6e18 nanosecond limit, so the shift cannot overflow.
    durationOfNanos(toLong().convertDurationUnitOverflow(unit, DurationUnit.NANOSECONDS))
  } else {
    // Minutes and larger can exceed the nanosecond range, so they go through the Long path.
    toLong().toDuration(unit)
  }

/**
 * Returns a [Duration] equal to this [Long] number of the specified [unit].
 */
fun Long.toDuration(unit: DurationUnit): Duration {
  // Largest magnitude storable in nanoseconds, expressed in [unit].
  val maxNsInUnit = 4611686018426999999L.convertDurationUnitOverflow(DurationUnit.NANOSECONDS, unit)
  // Within range the value is stored as nanoseconds with tag bit 0, e.g. 1 second becomes raw
  // 2_000_000_000.
  if (this in -maxNsInUnit..maxNsInUnit) {
    return durationOfNanos(convertDurationUnitOverflow(unit, DurationUnit.NANOSECONDS))
  }
  // Too large for nanoseconds: stored in milliseconds, clamped to the representable range.
  return durationOfMillis(
    convertDurationUnit(unit, DurationUnit.MILLISECONDS)
      .coerceIn(-4611686018427387903L, 4611686018427387903L)
  )
}
