// Stand-in for com.google.maps.android.ui.RotationLayout (android-maps-utils): the frame that the
// project's own app.marker.IconGenerator inflates around its content; that class rotates the
// rendered bitmap itself.
package com.google.maps.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotationLayout extends FrameLayout {

    public RotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
