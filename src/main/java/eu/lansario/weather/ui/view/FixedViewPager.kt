/*
 * Behaves as a ViewPager, except that an IllegalArgumentException thrown while it decides whether
 * to intercept a touch is logged instead of propagating.
 */
package eu.lansario.weather.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import logging.Logger

/**
 * A [ViewPager] which handles possible [IllegalArgumentException] crash (bug)
 */
class FixedViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            Logger.log("FixedViewPager caught: " + e.message)
        }
        // Returning false leaves the gesture to the child views for this event.
        return false
    }
}
