// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): IScatterDataSet, a data set drawn as dots.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IScatterDataSet extends IDataSet<Entry> {

    float getScatterShapeSize();
}
