// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): BarDataSet, a series drawn as bars; stacked values take the colours in turn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
