// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): BarDataSet, a series drawn as bars; stacked values take the colours in turn.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** A stacked bar reaches from the sum of its negative values to the sum of its positive ones. */
    @Override
    public void calcMinMax() {
        super.calcMinMax();
        for (BarEntry e : mEntries) {
            if (e.getYVals() != null) {
                float negative = 0f;
                float positive = 0f;
                for (float v : e.getYVals()) {
                    if (v < 0f) {
                        negative += v;
                    } else {
                        positive += v;
                    }
                }
                mYMin = Math.min(mYMin, negative);
                mYMax = Math.max(mYMax, positive);
            }
        }
    }
}
