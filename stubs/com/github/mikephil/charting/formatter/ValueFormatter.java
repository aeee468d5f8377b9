// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): ValueFormatter, turns axis and data values into label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    /** The text of an axis label; by default that of the value alone. */
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** The text of a value. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
