package duration

/**
 * Converts this value expressed in the [sourceUnit] to the corresponding value in the [targetUnit].
 *
 * The conversion may lose precision and return an approximate result if [targetUnit] is a larger unit,
 * or may produce the [Long.MIN_VALUE] or [Long.MAX_VALUE] value if the magnitude of this value is
 * too large to be represented in the target unit.
 */
internal fun Long.convertDurationUnit(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(this, sourceUnit.timeUnit)

/**
 * Converts this value expressed in the [sourceUnit] to the corresponding value in the [targetUnit],
 * saturating at [Long.MIN_VALUE] or [Long.MAX_VALUE] on overflow.
 */
internal fun Long.convertDurationUnitOverflow(sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(this, sourceUnit.timeUnit)
