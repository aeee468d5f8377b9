// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): OnChartGestureListener, told of the gestures on a chart.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    /** After the chart was scaled by the given factors. */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /** After the chart was moved by the given distances. */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
