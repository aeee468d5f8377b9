// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): CombinedChart, bars, lines and scatter dots in one chart, drawn in a set order.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.Utils;

public class CombinedChart extends BarLineChartBase<CombinedData> implements LineDataProvider {

    /** The kinds of data, in the order they can be drawn. */
    public enum DrawOrder {
        /**
         * This stub has only three kinds. The library's enum also has BUBBLE and CANDLE.
         */
        BAR, LINE, SCATTER
    }

    protected DrawOrder[] mDrawOrder = new DrawOrder[]{DrawOrder.BAR, DrawOrder.LINE, DrawOrder.SCATTER};
    /** Held as given; a highlight here is always of one whole entry. */
    private boolean mHighlightFullBarEnabled = false;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawOrder[] getDrawOrder() {
        return mDrawOrder;
    }

    /** Later kinds are drawn over earlier ones; a kind left out is not drawn. */
    public void setDrawOrder(DrawOrder[] order) {
        if (order == null || order.length <= 0) {
            return;
        }
        mDrawOrder = order;
    }

    public boolean isHighlightFullBarEnabled() {
        return mHighlightFullBarEnabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    @Override
    protected void drawData(Canvas c) {
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.BAR && mData.getBarData() != null) {
                drawBarData(c, mData.getBarData(), true);
            } else if (order == DrawOrder.LINE && mData.getLineData() != null) {
                drawLineData(c, mData.getLineData());
            } else if (order == DrawOrder.SCATTER && mData.getScatterData() != null) {
                drawScatterData(c, mData.getScatterData());
            }
        }
    }

    /** Straight or cubic lines in the set's colour and width, with fill, circles and value labels where enabled. */
    private void drawLineData(Canvas c, LineData data) {
        boolean values = isDrawingValuesAllowed();
        for (ILineDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            float[] p = toPixels(set);
            Path path = new Path();
            path.moveTo(p[0], p[1]);
            for (int j = 1; j < count; j++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float intensity = set.getCubicIntensity();
                    int prevPrev = Math.max(j - 2, 0);
                    int prev = j - 1;
                    int next = Math.min(j + 1, count - 1);
                    path.cubicTo(
                            p[prev * 2] + (p[j * 2] - p[prevPrev * 2]) * intensity,
                            p[prev * 2 + 1] + (p[j * 2 + 1] - p[prevPrev * 2 + 1]) * intensity,
                            p[j * 2] - (p[next * 2] - p[prev * 2]) * intensity,
                            p[j * 2 + 1] - (p[next * 2 + 1] - p[prev * 2 + 1]) * intensity,
                            p[j * 2], p[j * 2 + 1]);
                } else {
                    path.lineTo(p[j * 2], p[j * 2 + 1]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                drawFill(c, set, path, p);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor());
            c.drawPath(path, mRenderPaint);

            // Every set gets a fixed 4 dp radius and a white hole of half that. The library takes
            // each set's own circle radius, hole radius and hole colour.
            float radius = Utils.convertDpToPixel(4f);
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < count; j++) {
                if (set.isDrawCirclesEnabled()) {
                    // Circles use the set's line colours here, where the library uses the set's
                    // separate circle colours.
                    mRenderPaint.setColor(set.getColor(j));
                    c.drawCircle(p[j * 2], p[j * 2 + 1], radius, mRenderPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mRenderPaint.setColor(Color.WHITE);
                        c.drawCircle(p[j * 2], p[j * 2 + 1], radius / 2f, mRenderPaint);
                    }
                }
                if (values && set.isDrawValuesEnabled()) {
                    drawValue(c, set, set.getEntryForIndex(j).getY(), p[j * 2], p[j * 2 + 1] - radius * 1.75f);
                }
            }
        }
    }

    /** Fills between the line and the fill formatter's position (the chart bottom without one). */
    private void drawFill(Canvas c, ILineDataSet set, Path line, float[] p) {
        float fillValue = set.getFillFormatter() != null
                ? set.getFillFormatter().getFillLinePosition(set, this) : getYChartMin();
        float[] f = {0f, fillValue};
        getTransformer(set.getAxisDependency()).pointValuesToPixel(f);
        Path fill = new Path(line);
        fill.lineTo(p[p.length - 2], f[1]);
        fill.lineTo(p[0], f[1]);
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            RectF content = mViewPortHandler.getContentRect();
            int save = c.save();
            c.clipPath(fill);
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(c);
            c.restoreToCount(save);
        } else {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getColor());
            // The fill uses the line colour and a fixed alpha of 85. The library uses the set's
            // own fill colour and fill alpha.
            mRenderPaint.setAlpha(85);
            c.drawPath(fill, mRenderPaint);
            mRenderPaint.setAlpha(255);
        }
    }

    /** Round dots of the set's shape size, with value labels where enabled. */
    private void drawScatterData(Canvas c, ScatterData data) {
        boolean values = isDrawingValuesAllowed();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IScatterDataSet set : data.getDataSets()) {
            float[] p = toPixels(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                mRenderPaint.setColor(set.getColor(j));
                // Every set is drawn as circles, whatever shape it names. The library draws each
                // set's chosen shape through its shape renderer.
                c.drawCircle(p[j * 2], p[j * 2 + 1], set.getScatterShapeSize() / 2f, mRenderPaint);
                if (values && set.isDrawValuesEnabled()) {
                    Entry e = set.getEntryForIndex(j);
                    drawValue(c, set, e.getY(), p[j * 2], p[j * 2 + 1] - set.getScatterShapeSize());
                }
            }
        }
    }
}
