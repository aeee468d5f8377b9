// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): ScatterChart; here only its shapes of scatter dots are used.
package com.github.mikephil.charting.charts;

public final class ScatterChart {

    public enum ScatterShape {
        CIRCLE
    }

    private ScatterChart() {
    }
}
