// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): YAxisRenderer, labels, grid and limit lines of a y axis.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    /** While zoomed in, the entries cover only the visible y range. */
    @Override
    public void computeAxis(float min, float max) {
        // The library swaps min and max for an inverted axis; this stub does not check for one.
        if (mViewPortHandler.contentWidth() > 10 && !mViewPortHandler.isFullyZoomedOutY()) {
            float[] pts = {mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom()};
            mTrans.pixelsToValue(pts);
            max = pts[1];
            min = pts[3];
        }
        computeAxisValues(min, max);
    }

    /** Beside the content: left of it for the left axis, right of it for the right axis. */
    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        // Label position is ignored: labels always sit outside the content, where the library can
        // also put them inside.
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mViewPortHandler.contentLeft() - mYAxis.getXOffset()
                : mViewPortHandler.contentRight() + mYAxis.getXOffset();
        float yOffset = Utils.calcTextHeight(mAxisLabelPaint, "A") / 2.5f + mYAxis.getYOffset();
        float[] positions = positions();
        for (int i = 0; i < mYAxis.mEntries.length; i++) {
            float y = positions[i * 2 + 1];
            if (mViewPortHandler.isInBoundsY(y)) {
                c.drawText(mYAxis.getFormattedLabel(i), x, y + yOffset, mAxisLabelPaint);
            }
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        // Width is fixed at 1, unlike the library, which uses the axis' own widths.
        mGridPaint.setStrokeWidth(1f);
        if (mYAxis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(mYAxis.getGridColor());
            float[] positions = positions();
            for (int i = 1; i < positions.length; i += 2) {
                if (mViewPortHandler.isInBoundsY(positions[i])) {
                    c.drawLine(mViewPortHandler.contentLeft(), positions[i], mViewPortHandler.contentRight(),
                            positions[i], mGridPaint);
                }
            }
        }
        if (mYAxis.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(mYAxis.getAxisLineColor());
            float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT
                    ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    /** Horizontal lines over the content width. */
    @Override
    public void renderLimitLines(Canvas c) {
        float[] pts = new float[2];
        // Every limit line is drawn, without the library's enabled check, label or clipping to the
        // content.
        for (LimitLine l : mYAxis.getLimitLines()) {
            pts[0] = 0f;
            pts[1] = l.getLimit();
            mTrans.pointValuesToPixel(pts);
            setupLimitLinePaint(l);
            c.drawLine(mViewPortHandler.contentLeft(), pts[1], mViewPortHandler.contentRight(), pts[1], mLimitLinePaint);
        }
    }

    /** The entries as pixel positions, x and y in turn. */
    private float[] positions() {
        float[] positions = new float[mYAxis.mEntries.length * 2];
        for (int i = 0; i < mYAxis.mEntries.length; i++) {
            positions[i * 2 + 1] = mYAxis.mEntries[i];
        }
        mTrans.pointValuesToPixel(positions);
        return positions;
    }
}
