/*
 * Replaces the axis's own tick spacing with a fixed set of positions given at construction, and
 * draws each formatted label as two stacked rows.
 */
package app.chart

import android.graphics.Canvas
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Custom X-Axis Renderer that shows labels only at specific positions.
 * Each label is drawn as two lines split at the first line break.
 */
internal class SpecificLabelXAxisRenderer(
    viewPortHandler: ViewPortHandler,
    xAxis: XAxis,
    trans: Transformer,
    private val specificLabelPositions: FloatArray
) : XAxisRenderer(viewPortHandler, xAxis, trans) {

    /**
     * Ignores min and max, so the entries stay at the given positions at any zoom or scroll;
     * computeSize then measures labels from them.
     */
    override fun computeAxisValues(min: Float, max: Float) {
        val axis = mAxis
        axis.mEntryCount = specificLabelPositions.size
        axis.mEntries = specificLabelPositions
        // Turned off so labels sit on their positions, not between them.
        axis.setCenterAxisLabels(false)
        computeSize()
    }

    override fun drawLabel(
        canvas: Canvas?,
        formattedLabel: String,
        x: Float, y: Float,
        anchor: MPPointF?,
        angleDegrees: Float
    ) {
        // For example "12\nMon 05." gives rows "12" and "Mon 05."; a label needs a line break to
        // have a second part.
        val strings = formattedLabel.split("\n").toTypedArray()
        Utils.drawXAxisValue(
            canvas,
            strings[0],
            x,
            y,
            mAxisLabelPaint,
            anchor,
            angleDegrees
        )
        // Moved down one text height; x, anchor and angle match the first row.
        Utils.drawXAxisValue(
            canvas,
            strings[1],
            x,
            y + (mAxisLabelPaint.textSize),
            mAxisLabelPaint,
            anchor,
            angleDegrees
        )


    }
}
