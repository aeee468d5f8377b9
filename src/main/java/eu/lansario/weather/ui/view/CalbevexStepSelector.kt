/*
 * Draws a horizontal row of evenly spaced dots, one per step, and lets a touch or drag pick one.
 * setStepsCount and setSelected set what onDraw paints. Touches go from onTouchEvent to
 * handleTouch, which maps x to an index through indexFromX, stores it, tells the listener and
 * redraws. Paints and pixel sizes are built once in setup, called from init before any drawing.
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
 * Draws a series of dots representing the item's count and allows to select
 */
class CalbevexStepSelector(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Sizes in dp; setup turns them into the pixel fields below.
     */
    private val strokeWidthDp = 2
    private val paddingDp = 3
    private val dotRadiusDp = 1

    private var padding: Int = 0
    private var dotRadius: Int = 0
    private var strokeWidth: Int = 0
    private var stepsCount: Int = 0
    /**
     * -1 highlights no dot, since onDraw compares it with indices from 0 up.
     */
    private var selectedIndex = -1

    private lateinit var selectedPaint: Paint
    private lateinit var unselectedPaint: Paint
    private var listener: OnStepSelectedListener? = null

    init {
        setup(context)
    }

    private fun indexFromX(x: Float): Int {
        // Scales x over the whole width and clamps to 0..stepsCount-1: for width 300 and 5 steps,
        // x 130 gives 2.16, so index 2, and x 320 clamps to 4. With no steps the result is 0.
        return max(0, min((x / width * stepsCount).toInt(), stepsCount - 1))
    }

    private fun handleTouch(event: MotionEvent) {
        // Without a listener, touches change nothing, not even the highlight.
        if (listener == null) {
            return
        }

        val newIndex = indexFromX(event.x)
        // Reporting only on change keeps a drag inside one dot from firing on every move event.
        if (newIndex != selectedIndex) {
            selectedIndex = newIndex
            listener?.onStepSelected(selectedIndex)
            invalidate()
        }
    }

    private fun setup(context: Context) {
        padding = AppUtils.dpToPx(getContext(), paddingDp)
        dotRadius = AppUtils.dpToPx(getContext(), dotRadiusDp)
        strokeWidth = AppUtils.dpToPx(getContext(), strokeWidthDp)

        unselectedPaint = Paint().apply {
            with(this) {
                style = Paint.Style.FILL_AND_STROKE
                color = ContextCompat.getColor(context, R.color.text_color_secondary)
                strokeWidth = this@CalbevexStepSelector.strokeWidth.toFloat()
                isAntiAlias = true
            }
        }

        selectedPaint = Paint().apply {
            with(this) {
                style = Paint.Style.FILL_AND_STROKE
                color = ContextCompat.getColor(context, R.color.selected_step_color)
                strokeWidth = this@CalbevexStepSelector.strokeWidth.toFloat()
                isAntiAlias = true
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (stepsCount > 0) {
            // The padded width is split into equal slots with a dot at each centre: width 300,
            // padding 6 and 4 steps give step 72 and centres 42, 114, 186, 258.
            val step: Float = (width - padding * 2).toFloat() / stepsCount
            for (i in 0 until stepsCount) {
                if (i == selectedIndex) {
                    // The selected dot uses the padding as its radius, so it is larger than the
                    // others.
                    canvas.drawCircle((i * step + step / 2 + padding), (height / 2).toFloat(), padding.toFloat(), selectedPaint)
                } else {
                    canvas.drawCircle((i * step + step / 2 + padding), (height / 2).toFloat(), dotRadius.toFloat(), unselectedPaint)
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Keeps a scrolling parent from taking over, so a horizontal drag keeps reaching this
        // view.
        parent.requestDisallowInterceptTouchEvent(true)

        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> handleTouch(event)
        }

        // Consuming ACTION_DOWN is what makes the later ACTION_MOVE events arrive here.
        return true
    }

    /** Runs the listener each time a step is selected */
    fun setOnItemSelectedListener(listener: OnStepSelectedListener?) {
        this.listener = listener
    }

    /** Selects step identified by [index] */
    fun setSelected(index: Int) {
        selectedIndex = index
        invalidate()
    }

    /** Sets the count of steps [stepsCount] top draw */
    fun setStepsCount(stepsCount: Int) {
        // Zero is allowed and draws nothing.
        if (stepsCount < 0) {
            throw IllegalArgumentException("stepsCount cannot be < 0")
        }
        this.stepsCount = stepsCount
        invalidate()
    }

    interface OnStepSelectedListener {
        fun onStepSelected(stepIndex: Int)
    }
}
