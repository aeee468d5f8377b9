// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): LineData, the line data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {
}
