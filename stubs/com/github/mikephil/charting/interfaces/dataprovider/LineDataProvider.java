// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): LineDataProvider, the chart as a fill formatter sees it.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {

    /** The lowest value the chart shows, of both y axes. */
    float getYChartMin();
}
