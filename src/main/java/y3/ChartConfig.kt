package y3

/**
 * Where the parts of one meteogram model's image lie, in pixels, and the time it spans. The
 * image stacks `sectionCount` rows (sections) of `rowHeight`, `rowSpacing` apart, from
 * (`chartLeft`, `chartTop`); each row's plot is inset by `plotPaddingLeft`/`plotPaddingRight`
 * within `chartWidth` and spans `timeSpan` ms in steps of `stepHours`. The axis labels sit
 * `labelOffsetX`/`labelOffsetY` left of and above a row; a strip of `stripHeight` lies
 * `stripOffset` below each row. The other names read these values.
 */
open class ChartConfig(
    val timeSpan: Long,
    val stepHours: Long,
    val chartLeft: Int,
    val chartTop: Int,
    val chartWidth: Int,
    val rowHeight: Int,
    val rowSpacing: Int,
    val plotPaddingLeft: Int,
    val plotPaddingRight: Int,
    val labelOffsetX: Int,
    val labelOffsetY: Int,
    val sectionCount: Int,
    val stripOffset: Int,
    val stripHeight: Int,
    val stripPadding: Int,
    val phaseStep: Int
) {
    val timeSpanMillis: Long get() = timeSpan
    val rangeMillis: Long get() = timeSpan
    val hours: Long get() = stepHours
    val marginLeft: Int get() = chartLeft
    val marginTop: Int get() = chartTop
    val sectionHeight: Int get() = rowHeight
    val sectionSpacing: Int get() = rowSpacing
    val graphOffsetX: Int get() = plotPaddingLeft

    /** The width of a row's plot. */
    val graphWidth: Int get() = chartWidth - plotPaddingLeft - plotPaddingRight
}
