// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): XAxis, the horizontal axis and where its labels go.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

public class XAxis extends AxisBase {

    /** Height of one label, as the renderer last measured it. */
    public int mLabelHeight = 1;

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public enum XAxisPosition {
        TOP, BOTTOM, TOP_INSIDE
    }

    public XAxis() {
        mYOffset = Utils.convertDpToPixel(4f);
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
