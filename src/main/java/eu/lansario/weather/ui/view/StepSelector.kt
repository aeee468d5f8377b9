/*
 * Draws a row of dots laid out right to left, each shown as selected, enabled or disabled, and
 * reports touches on enabled steps to a listener. setStepsCount must come first: it resizes
 * enabledFlags to the new count with every step disabled and picks the dot radius; setEnabledAt
 * and setSelected then mark steps. indexFromX mirrors touch positions to match the drawing order
 * in onDraw.
 */
package eu.lansario.weather.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import eu.lansario.weather.R
import kotlin.math.max
import kotlin.math.min
import app.config.AppUtils

/**
 * Draws a series of dots representing the items count, allows only select enabled items
 */

class StepSelector(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * dp sizes, turned into pixels once in setup.
     */
    private val strokeWidthDp = 2
    private val paddingDp = 8
    private val smallRadiusDp = 6
    private val largeRadiusDp = 4

    private var padding: Int = 0
    private var dotRadius: Int = 0
    private var smallRadius: Int = 0
    private var largeRadius: Int = 0
    private var strokeWidth: Int = 0
    private var stepsCount: Int = 0
    // Index of selected step
    private var selectedIndex = 0
    // States of enabled steps
    private var enabledFlags = mutableListOf<Boolean>()

    private lateinit var selectedPaint: Paint
    private lateinit var enabledPaint: Paint
    private lateinit var disabledPaint: Paint
    private var listener: OnStepSelectedListener? = null

    init {
        setup(context)
    }

    // Translates position on screen to dot index
    private fun indexFromX(x: Float): Int {
        // Scales x over the width, mirrors and clamps to 0..stepsCount-1: for width 300 and 5
        // steps, x 10 gives raw 0, mirrored to 4, because step 0 sits at the right edge. With no
        // steps the result is 0, which handleTouch rejects because enabledFlags is empty.
        return max(0, min(mirrorIndex((x / width * stepsCount).toInt()),
                stepsCount - 1))
    }

    private fun handleTouch(event: MotionEvent) {
        if (listener == null) {
            return
        }

        val newIndex = indexFromX(event.x)

        // Only the enabled state of the touched step is checked; selectedIndex is not updated
        // here, so the view changes only through setSelected.
        if (newIndex != selectedIndex && newIndex < enabledFlags.size && enabledFlags[newIndex]) {
            listener?.onStepSelected(newIndex)
        }
    }

    // Mirrors the index, steps are drawn from right to left
    private fun mirrorIndex(index: Int) = stepsCount - 1 - index

    private fun setup(context: Context) {
        padding = AppUtils.dpToPx(getContext(), paddingDp)
        smallRadius = AppUtils.dpToPx(getContext(), smallRadiusDp)
        largeRadius = AppUtils.dpToPx(getContext(), largeRadiusDp)
        dotRadius = smallRadius
        strokeWidth = AppUtils.dpToPx(getContext(), strokeWidthDp)

        enabledPaint = Paint().apply {
            with(this) {
                style = Paint.Style.STROKE
                color = ContextCompat.getColor(context, R.color.primary_color)
                strokeWidth = this@StepSelector.strokeWidth.toFloat()
                isAntiAlias = true
            }
        }

        disabledPaint = Paint().apply {
            with(this) {
                style = Paint.Style.STROKE
                color = ContextCompat.getColor(context, R.color.primary_color_dark)
                strokeWidth = this@StepSelector.strokeWidth.toFloat()
                isAntiAlias = true
            }
        }

        selectedPaint = Paint().apply {
            with(this) {
                style = Paint.Style.FILL_AND_STROKE
                color = ContextCompat.getColor(context, R.color.primary_color)
                strokeWidth = this@StepSelector.strokeWidth.toFloat()
                isAntiAlias = true
            }
        }
    }

    /** Sets state of step identified by [index] */
    fun setEnabledAt(index: Int, value: Boolean) {
        // Valid indices are 0..stepsCount-1, so the count must be set first. There is no redraw
        // here; the change appears on the next invalidate, for example from setSelected.
        if (stepsCount <= index || index < 0) {
            throw IllegalArgumentException("Invalid enabled index: $index, max: $stepsCount")
        }
        enabledFlags[index] = value
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (stepsCount > 0) {
            val step: Float = (width - padding * 2).toFloat() / stepsCount
            for (i in 0 until stepsCount) {
                if (enabledFlags[i]) {
                    if (selectedIndex == i) {
                        // Centres are measured from the right edge: width 300, padding 16 and 4
                        // steps give step 67, so step 0 sits at 300-16-33.5 = 250.5. The selected
                        // dot is filled and uses the padding as its radius.
                        canvas.drawCircle(width - padding - (i * step + step / 2), (height / 2).toFloat(),
                                padding.toFloat(), selectedPaint)
                    } else {
                        canvas.drawCircle(width - padding - (i * step + step / 2), (height / 2).toFloat(),
                                dotRadius.toFloat(), enabledPaint)
                    }
                } else {
                    // A disabled step draws as an outline even when it is the selected index.
                    canvas.drawCircle(width - padding - (i * step + step / 2), (height / 2).toFloat(),
                            dotRadius.toFloat(), disabledPaint)
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> handleTouch(event)
        }

        return super.onTouchEvent(event)
    }

    /** Runs the listener each time a step is selected */
    fun setOnItemSelectedListener(listener: StepSelector.OnStepSelectedListener?) {
        this.listener = listener
    }

    /** Selects step identified by [index] */
    fun setSelected(index: Int) {
        // Only this moves the highlight; a touch just reports the step, so the listener's owner
        // must call this back.
        selectedIndex = index
        invalidate()
    }

    /** Sets the count of steps [stepsCount] top draw */
    fun setStepsCount(stepsCount: Int) {
        if (stepsCount < 0) {
            throw IllegalArgumentException("stepsCount cannot be < 0")
        }
        this.stepsCount = stepsCount

        // Resizing clears every enabled flag, so earlier setEnabledAt calls must be repeated.
        enabledFlags.clear()
        for (i in 0 until stepsCount) {
            enabledFlags.add(false)
        }

        // Ten or more steps switch to largeRadius.
        dotRadius = if (stepsCount < 10) smallRadius else largeRadius
        invalidate()
    }

    /** Listener interface called when an item is selected */
    interface OnStepSelectedListener {
        fun onStepSelected(stepIndex: Int)
    }
}
