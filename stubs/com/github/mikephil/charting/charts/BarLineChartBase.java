// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): BarLineChartBase, a chart with an x axis and two y axes, zoom and scroll through the view port's touch matrix, drawn plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected int mMaxVisibleCount = 100;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mDrawBorders = false;
    /** In dp. */
    protected float mMinOffset = 15f;

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;

    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected Paint mRenderPaint;
    protected Paint mValuePaint;
    protected Paint mLegendPaint;

    private final Matrix mZoomMatrixBuffer = new Matrix();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(AxisDependency.LEFT);
        mAxisRight = new YAxis(AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new BarLineChartTouchListener(this);

        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(AxisDependency.LEFT), mData.getYMax(AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(AxisDependency.RIGHT), mData.getYMax(AxisDependency.RIGHT));
        computeAxes();
        calculateOffsets();
    }

    private void computeAxes() {
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum);
    }

    /** The content is what is left after the room for labels, legend and extra offsets, at least the minimum offset on each side. */
    protected void calculateOffsets() {
        float left = 0f;
        float top = 0f;
        float right = 0f;
        float bottom = getExtraBottomOffset();
        // Only a legend below the content and the extra bottom offset are counted here; the
        // library also adds the extra left, top and right offsets and places the legend by its
        // alignment.
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled() && legendHeight() > 0f) {
            bottom += legendHeight() + mLegend.getYOffset();
        }
        if (mAxisLeft.needsOffset()) {
            left += mAxisLeft.getRequiredWidthSpace(mAxisRendererLeft.getPaintAxisLabels());
        }
        if (mAxisRight.needsOffset()) {
            right += mAxisRight.getRequiredWidthSpace(mAxisRendererRight.getPaintAxisLabels());
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float labelHeight = mXAxis.mLabelHeight + mXAxis.getYOffset();
            // A BOTH_SIDED x axis gets no room here, while the library reserves label height at
            // both top and bottom for it.
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += labelHeight;
            } else if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                top += labelHeight;
            }
        }
        float minOffset = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(minOffset, left), Math.max(minOffset, top),
                Math.max(minOffset, right), Math.max(minOffset, bottom));
        mLeftAxisTransformer.prepareMatrixOffset();
        mRightAxisTransformer.prepareMatrixOffset();
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange,
                mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }
        if (mDrawBorders) {
            canvas.drawRect(content, mBorderPaint);
        }
        computeAxes();
        // No axis lines are drawn here; the library also draws each enabled axis line.
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        int save = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        // Limit lines always go over the data here; the library draws them under it when an axis
        // has drawing limit lines behind data enabled.
        mXAxisRenderer.renderLimitLines(canvas);
        mAxisRendererLeft.renderLimitLines(canvas);
        mAxisRendererRight.renderLimitLines(canvas);
        drawHighlight(canvas);
        canvas.restoreToCount(save);

        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        drawLegend(canvas);
        drawMarker(canvas);
    }

    /** Draws the data sets, with their value labels where allowed. */
    protected abstract void drawData(Canvas c);

    /** Value labels are drawn only while fewer entries than the maximum visible count (times the x zoom) are shown. */
    protected boolean isDrawingValuesAllowed() {
        return mData.getEntryCount() < mMaxVisibleCount * mViewPortHandler.getScaleX();
    }

    public Transformer getTransformer(AxisDependency which) {
        return which == AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    /** The entries of a data set as pixel positions, x and y in turn. */
    protected float[] toPixels(IDataSet<? extends Entry> set) {
        float[] pts = new float[set.getEntryCount() * 2];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    protected void drawValue(Canvas c, IDataSet<? extends Entry> set, float value, float x, float y) {
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
        c.drawText(set.getValueFormatter().getFormattedValue(value), x, y, mValuePaint);
    }

    /** Bars barWidth wide centred on x, from 0; stacked values one above the other in the set's colours. */
    protected void drawBarData(Canvas c, BarData data, boolean valueAboveBar) {
        float half = data.getBarWidth() / 2f;
        boolean values = isDrawingValuesAllowed();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            Transformer trans = getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] stack = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
                // Stack parts are added in order from 0, negatives too, so {3, -1} draws 0 to 3
                // and then 3 to 2 over it; the library stacks negative parts downward from 0 apart
                // from the positive ones.
                float base = 0f;
                for (int k = 0; k < stack.length; k++) {
                    float[] r = {e.getX() - half, base, e.getX() + half, base + stack[k]};
                    trans.pointValuesToPixel(r);
                    mRenderPaint.setColor(e.getYVals() != null ? set.getColor(k) : set.getColor(i));
                    c.drawRect(r[0], Math.min(r[1], r[3]), r[2], Math.max(r[1], r[3]), mRenderPaint);
                    base += stack[k];
                }
                // Only the entry's total is labelled; for stacked entries the library labels each
                // part at its own position.
                if (values && set.isDrawValuesEnabled()) {
                    float[] p = {e.getX(), e.getY()};
                    trans.pointValuesToPixel(p);
                    float offset = Utils.convertDpToPixel(4.5f);
                    boolean above = valueAboveBar == (e.getY() >= 0);
                    mValuePaint.setTextSize(set.getValueTextSize());
                    drawValue(c, set, e.getY(), p[0], above ? p[1] - offset
                            : p[1] + offset + Utils.calcTextHeight(mValuePaint, "8"));
                }
            }
        }
    }

    /** A vertical line at the highlighted value, in its data set's highlight colour. */
    private void drawHighlight(Canvas c) {
        // For bar charts the library fills the whole highlighted bar in the highlight colour; this
        // stub draws one vertical line for any chart type.
        if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        float[] p = {mHighlight.getX(), mHighlight.getY()};
        getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mRenderPaint.setColor(set.getHighLightColor());
        c.drawLine(p[0], mViewPortHandler.contentTop(), p[0], mViewPortHandler.contentBottom(), mRenderPaint);
    }

    private void drawMarker(Canvas c) {
        // The marker is drawn even where the point lies outside the content; the library skips
        // points outside the view port.
        if (mMarker == null || mHighlight == null) {
            return;
        }
        Entry e = getEntryForHighlight(mHighlight);
        if (e == null) {
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        float[] p = {e.getX(), e.getY()};
        getTransformer(set.getAxisDependency()).pointValuesToPixel(p);
        mMarker.refreshContent(e, mHighlight);
        mMarker.draw(c, p[0], p[1]);
    }

    /** The height of the legend row; 0 when no data set has a label. */
    private float legendHeight() {
        if (mData == null) {
            return 0f;
        }
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                mLegendPaint.setTextSize(mLegend.getTextSize());
                return Math.max(Utils.calcTextHeight(mLegendPaint, "ABC"), mLegend.getFormSize());
            }
        }
        return 0f;
    }

    /** One row from the left: for each labelled data set its form in its colour, then its label. */
    private void drawLegend(Canvas c) {
        float height = legendHeight();
        if (!mLegend.isEnabled() || height == 0f) {
            return;
        }
        mLegendPaint.setColor(mLegend.getTextColor());
        float baseline = mLegend.isDrawInsideEnabled()
                ? mViewPortHandler.contentBottom() - mLegend.getYOffset() : getHeight() - mLegend.getYOffset();
        float formSize = mLegend.getFormSize();
        float centreY = baseline - height / 2f;
        float x = mLegend.getXOffset();
        mRenderPaint.setStyle(Paint.Style.FILL);
        // One entry per labelled data set in its first colour, in a row that never wraps; the
        // library gives a stacked bar set an entry for each stack label.
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            String label = set.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            mRenderPaint.setColor(set.getColor());
            // Every form but CIRCLE, NONE, EMPTY and LINE included, is drawn as a square; the
            // library draws nothing for NONE, leaves a gap for EMPTY and a line for LINE.
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                c.drawCircle(x + formSize / 2f, centreY, formSize / 2f, mRenderPaint);
            } else {
                c.drawRect(x, centreY - formSize / 2f, x + formSize, centreY + formSize / 2f, mRenderPaint);
            }
            x += formSize + mLegend.getFormToTextSpace();
            c.drawText(label, x, baseline, mLegendPaint);
            x += Utils.calcTextWidth(mLegendPaint, label) + mLegend.getXEntrySpace();
        }
    }

    /** The highlight for the entry whose x is nearest the touched x, among data sets with highlighting on. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        float[] pts = {x, y};
        mLeftAxisTransformer.pixelsToValue(pts);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                // Pixels become values through the left axis for every set and only x distance
                // counts, a tie keeping the earlier entry; the library also weighs the y pixel
                // distance across data sets.
                float distance = Math.abs(e.getX() - pts[0]);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }

    /** Scrolls so that the x value comes to the left edge, once the chart has its size. */
    public void moveViewToX(float xValue) {
        addViewportJob(MoveViewJob.getInstance(mViewPortHandler, xValue, 0f,
                getTransformer(AxisDependency.LEFT), this));
    }

    /** The smallest x range to show: limits the x zoom to the x axis range divided by it. */
    public void setVisibleXRangeMinimum(float minXRange) {
        mViewPortHandler.setMaximumScaleX(mXAxis.mAxisRange / minXRange);
    }

    /** Zooms by the factors around (x, y), x from the content's left edge and y up from its bottom edge. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, scaleY, x, -y, mZoomMatrixBuffer);
        mViewPortHandler.refresh(mZoomMatrixBuffer, this, false);
        calculateOffsets();
        postInvalidate();
    }

    /** Back to no zoom and no scroll. */
    public void fitScreen() {
        Matrix save = new Matrix();
        mViewPortHandler.fitScreen(save);
        mViewPortHandler.refresh(save, this, false);
        calculateOffsets();
        postInvalidate();
    }

    /** The lowest value shown, of both y axes. */
    public float getYChartMin() {
        return Math.min(mAxisLeft.mAxisMinimum, mAxisRight.mAxisMinimum);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setXAxisRenderer(XAxisRenderer xAxisRenderer) {
        mXAxisRenderer = xAxisRenderer;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** In dp. */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public float getMinOffset() {
        return mMinOffset;
    }

    /** On, a pinch scales x and y alike. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }
}
