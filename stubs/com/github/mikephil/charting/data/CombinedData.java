// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): CombinedData, one line, bar and scatter data each, for a CombinedChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;
    private ScatterData mScatterData;

    /** Replaces the line data; bar and scatter data stay. */
    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    /** Replaces the bar data; line and scatter data stay. */
    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    /** Replaces the scatter data; line and bar data stay. */
    public void setData(ScatterData data) {
        mScatterData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    /** The data sets of all three, lines first. */
    @Override
    protected void calcMinMax() {
        List<IDataSet<? extends Entry>> all = new ArrayList<>();
        for (ChartData<?> data : new ChartData<?>[]{mLineData, mBarData, mScatterData}) {
            if (data != null) {
                data.calcMinMax();
                all.addAll(data.getDataSets());
            }
        }
        mDataSets = all;
        super.calcMinMax();
    }
}
