// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): XAxisRenderer, labels, grid and limit lines of the x axis.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
    }

    /** While zoomed in, the entries cover only the visible x range. */
    @Override
    public void computeAxis(float min, float max) {
        if (mViewPortHandler.contentWidth() > 10 && !mViewPortHandler.isFullyZoomedOutX()) {
            float[] pts = {mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop()};
            mTrans.pixelsToValue(pts);
            min = pts[0];
            max = pts[2];
        }
        computeAxisValues(min, max);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        computeSize();
    }

    /** Measures the height of one label. */
    protected void computeSize() {
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        // Sets only the label height, from one letter; the library also measures the longest label
        // and its rotated size.
        mXAxis.mLabelHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q");
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float yOffset = mXAxis.getYOffset();
        // BOTTOM_INSIDE and BOTH_SIDED fall to the default and are drawn like TOP, unlike the
        // library, which places each its own way.
        switch (mXAxis.getPosition()) {
            case BOTTOM:
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, new MPPointF(0.5f, 0f));
                break;
            case TOP_INSIDE:
                drawLabels(c, mViewPortHandler.contentTop() + yOffset, new MPPointF(0.5f, 0f));
                break;
            default:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, new MPPointF(0.5f, 1f));
                break;
        }
    }

    /** Draws the label of each entry that falls within the content, at y = pos. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        int count = Math.min(mXAxis.mEntryCount, mXAxis.mEntries.length);
        float[] positions = new float[count * 2];
        for (int i = 0; i < count; i++) {
            positions[i * 2] = mXAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(positions);
        for (int i = 0; i < count; i++) {
            float x = positions[i * 2];
            if (mViewPortHandler.isInBoundsX(x)) {
                // The angle is always 0 here, where the library passes the axis' label rotation
                // angle.
                drawLabel(c, mXAxis.getFormattedLabel(i), x, pos, anchor, 0f);
            }
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        // Stroke width is fixed at 1 here; the library uses the axis' own widths and draws the
        // axis line in a separate renderAxisLine.
        mGridPaint.setStrokeWidth(1f);
        if (mXAxis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(mXAxis.getGridColor());
            float[] positions = new float[mXAxis.mEntries.length * 2];
            for (int i = 0; i < mXAxis.mEntries.length; i++) {
                positions[i * 2] = mXAxis.mEntries[i];
            }
            mTrans.pointValuesToPixel(positions);
            for (int i = 0; i < positions.length; i += 2) {
                if (mViewPortHandler.isInBoundsX(positions[i])) {
                    c.drawLine(positions[i], mViewPortHandler.contentTop(), positions[i],
                            mViewPortHandler.contentBottom(), mGridPaint);
                }
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(mXAxis.getAxisLineColor());
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
        }
    }

    /** Vertical lines over the content height. */
    @Override
    public void renderLimitLines(Canvas c) {
        float[] pts = new float[2];
        for (LimitLine l : mXAxis.getLimitLines()) {
            pts[0] = l.getLimit();
            pts[1] = 0f;
            mTrans.pointValuesToPixel(pts);
            setupLimitLinePaint(l);
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
        }
    }
}
