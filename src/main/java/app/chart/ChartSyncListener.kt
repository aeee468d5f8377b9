package app.chart

import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.utils.MPPointF

/**
 * Listens for gesture events on the source chart and mirrors its horizontal zoom and scroll
 * to the visible destination charts.
 *
 * - Drag, pinch: syncs the x scale and translation to all visible destination charts.
 * - Fling: requests a scroll to the left or right for fast flings.
 * - Double tap: zooms in at the touch point when fully zoomed out, otherwise fits the screen.
 * - Long press: notifies the listener when fully zoomed out.
 */
class ChartSyncListener(
    private val srcChart: CombinedChart,
    private val dstCharts: Array<Chart<*>>,
    private val requestedScroll: (ChartHighlight) -> Unit,
    private val gestureActive: (Boolean) -> Unit,
    private val longPress: (Unit) -> Unit,
) : OnChartGestureListener {

    // Returns a pooled point at the given x position relative to the left edge of the content area.
    @Suppress("SameParameterValue")
    fun getTouchValues(chart: CombinedChart, x: Float, y: Float): MPPointF {
        val viewPortHandler = chart.viewPortHandler

        // The y argument has no effect; the point's y is always 0. The point comes from the pool
        // and must be returned with recycleInstance.
        return MPPointF.getInstance(x - viewPortHandler.offsetLeft(), 0f)
    }

    // Sync the matrices of all visible destination charts to match the source chart's zoom and scroll.
    private fun syncMatrices() {
        val values = FloatArray(9)
        val targetValues = FloatArray(9)

        val sourceMatrix = srcChart.viewPortHandler.matrixTouch
        sourceMatrix.getValues(values)

        for (other in dstCharts) {
            if (other.visibility == View.VISIBLE) {
                // Hidden destination charts are skipped and keep their old zoom and scroll.
                val targetMatrix = other.viewPortHandler.matrixTouch
                targetMatrix.getValues(targetValues)

                // Only sync X-axis scale (SCALE_X) and X-axis translation (TRANS_X)
                targetValues[Matrix.MSCALE_X] = values[Matrix.MSCALE_X]
                targetValues[Matrix.MTRANS_X] = values[Matrix.MTRANS_X]

                // Y scale and translation keep the destination's own values; the changes apply
                // only once written back and refreshed.
                targetMatrix.setValues(targetValues)
                other.viewPortHandler.refresh(targetMatrix, other, true)
            }
        }
    }

    override fun onChartGestureStart(event: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
        // Paired with gestureActive(false) in onChartGestureEnd.
        gestureActive(true)

        // Cancel ongoing deceleration on the source and all visible destination charts
        (srcChart.onTouchListener as BarLineChartTouchListener).stopDeceleration()

        // Each visible destination must also use a BarLineChartTouchListener, otherwise the cast
        // throws.
        for (other in dstCharts) {
            if (other.visibility == View.VISIBLE) {
                (other.onTouchListener as BarLineChartTouchListener).stopDeceleration()
            }
        }
    }

    override fun onChartGestureEnd(event: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
        gestureActive(false)
    }

    override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
        syncMatrices()
    }

    override fun onChartFling(event: MotionEvent?, event1: MotionEvent?, velocityX: Float, velocityY: Float) {
        // Flings between -1000 and 1000 request no scroll. A fling to the left (negative velocity)
        // asks for the right side.
        if (velocityX < -1000) {
            requestedScroll(ChartHighlight.RIGHT)
        }

        if (velocityX > 1000) {
            requestedScroll(ChartHighlight.LEFT)
        }
    }

    override fun onChartSingleTapped(event: MotionEvent?) {
    }

    override fun onChartLongPressed(event: MotionEvent?) {
        // A long press is reported only when the source is fully zoomed out.
        if (srcChart.viewPortHandler.isFullyZoomedOut) {
            longPress(Unit)
        }
    }

    @Suppress("MagicNumber")
    override fun onChartDoubleTapped(event: MotionEvent?) {

        if (srcChart.viewPortHandler.isFullyZoomedOut) {
            // The event must not be null here.
            val point = getTouchValues(srcChart, event!!.x, srcChart.y)
            // With more than 60 x-axis entries the zoom uses the full maxScaleX, otherwise half of
            // it; e.g. maxScaleX 20 gives 20 or 10.
            val s = if (srcChart.xAxis.mEntries.size > 60) 1f else 2f

            srcChart.zoom(
                srcChart.viewPortHandler.maxScaleX / s,
                1f,
                point.x,
                point.y
            )
            // The pooled point is returned once the zoom has used its coordinates.
            MPPointF.recycleInstance(point)

            // The zoom changes only the source matrix; syncing copies its x scale and translation
            // to the destinations.
            syncMatrices()
        } else {
            srcChart.fitScreen()
            syncMatrices()
        }
    }

    override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        syncMatrices()
    }
}
