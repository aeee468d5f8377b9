// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): BarLineChartTouchListener, drag, pinch, tap, double tap, long press and fling on a bar or line chart.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarLineChartTouchListener extends ChartTouchListener {

    private final BarLineChartBase<?> mBarChart;
    private final ScaleGestureDetector mScaleDetector;
    private final float mDragTriggerDist;
    private MotionEvent mCurrentEvent;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public BarLineChartTouchListener(BarLineChartBase<?> chart) {
        super(chart);
        mBarChart = chart;
        mDragTriggerDist = Utils.convertDpToPixel(3f);
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return performZoom(detector);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mCurrentEvent = event;
        mGestureDetector.onTouchEvent(event);
        if (mBarChart.isPinchZoomEnabled() || mBarChart.isScaleXEnabled() || mBarChart.isScaleYEnabled()) {
            mScaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startAction(event);
                mDragging = false;
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
                    break;
                }
                float dX = event.getX() - mLastX;
                float dY = event.getY() - mLastY;
                // The chart's drag-enabled setting is never read here, so any move past the
                // trigger distance pans or highlights. The library does neither when dragging is
                // disabled.
                if (!mDragging && Math.hypot(dX, dY) > mDragTriggerDist) {
                    // Fully zoomed out there is nothing to scroll: a drag moves the highlight instead.
                    if (!mBarChart.getViewPortHandler().isFullyZoomedOut()) {
                        mDragging = true;
                        mLastGesture = ChartGesture.DRAG;
                    } else if (mBarChart.isHighlightPerDragEnabled()) {
                        mLastGesture = ChartGesture.DRAG;
                        mBarChart.highlightValue(mBarChart.getHighlightByTouchPoint(event.getX(), event.getY()));
                    }
                }
                // Both deltas are applied as measured. The library passes 0 for x or y when
                // dragging along that axis is disabled on the chart.
                if (mDragging) {
                    performDrag(event, dX, dY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                endAction(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void performDrag(MotionEvent event, float dX, float dY) {
        ViewPortHandler handler = mBarChart.getViewPortHandler();
        Matrix matrix = new Matrix(handler.getMatrixTouch());
        matrix.postTranslate(dX, dY);
        handler.refresh(matrix, mBarChart, true);
        OnChartGestureListener l = mBarChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(event, dX, dY);
        }
    }

    private boolean performZoom(ScaleGestureDetector detector) {
        float scaleX = mBarChart.isScaleXEnabled() || mBarChart.isPinchZoomEnabled() ? detector.getScaleFactor() : 1f;
        float scaleY = mBarChart.isScaleYEnabled() || mBarChart.isPinchZoomEnabled() ? detector.getScaleFactor() : 1f;
        if (scaleX == 1f && scaleY == 1f) {
            return false;
        }
        mLastGesture = ChartGesture.PINCH_ZOOM;
        ViewPortHandler handler = mBarChart.getViewPortHandler();
        Matrix matrix = new Matrix(handler.getMatrixTouch());
        matrix.postScale(scaleX, scaleY, detector.getFocusX() - handler.offsetLeft(),
                detector.getFocusY() - handler.contentBottom());
        handler.refresh(matrix, mBarChart, true);
        OnChartGestureListener l = mBarChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartScale(mCurrentEvent, scaleX, scaleY);
        }
        return true;
    }

    /** No fling animation runs here, so there is nothing to stop. */
    public void stopDeceleration() {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mBarChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        if (mBarChart.isHighlightPerTapEnabled()) {
            // A second tap on the highlighted value takes the highlight away.
            Highlight h = mBarChart.getHighlightByTouchPoint(e.getX(), e.getY());
            mBarChart.highlightValue(h == null || h.equalTo(mBarChart.getHighlighted()) ? null : h);
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mBarChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        if (mBarChart.isDoubleTapToZoomEnabled()) {
            ViewPortHandler handler = mBarChart.getViewPortHandler();
            mBarChart.zoom(mBarChart.isScaleXEnabled() ? 1.4f : 1f, mBarChart.isScaleYEnabled() ? 1.4f : 1f,
                    e.getX() - handler.offsetLeft(), handler.contentBottom() - e.getY());
        }
        return super.onDoubleTap(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mBarChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    /**
     * Only reports the fling to the listener. When drag deceleration is enabled, the library also
     * starts a scroll that slows down over the following frames.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mBarChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
