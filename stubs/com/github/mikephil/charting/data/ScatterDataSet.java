// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): ScatterDataSet, a series drawn as dots.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {

    private float mShapeSize = 15f;
    /**
     * CIRCLE is the default in this stub; the library starts with a square shape.
     */
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.CIRCLE;

    public ScatterDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        mShape = shape;
    }

    /** In pixels. */
    @Override
    public float getScatterShapeSize() {
        return mShapeSize;
    }

    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }
}
