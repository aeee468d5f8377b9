// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): ScatterData, the scatter data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

public class ScatterData extends ChartData<IScatterDataSet> {
}
