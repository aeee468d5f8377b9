// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): Utils, dp conversion and text measuring and drawing.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public abstract class Utils {

    private static DisplayMetrics mMetrics;

    public static void init(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /** Before {@link #init} there are no display metrics, and dp are taken as pixels. */
    public static float convertDpToPixel(float dp) {
        return mMetrics == null ? dp : dp * mMetrics.density;
    }

    public static int calcTextWidth(Paint paint, String demoText) {
        return (int) paint.measureText(demoText);
    }

    public static int calcTextHeight(Paint paint, String demoText) {
        Rect r = new Rect();
        paint.getTextBounds(demoText, 0, demoText.length(), r);
        return r.height();
    }

    /**
     * Draws text with its top left corner at (x, y), moved by the anchor: (0.5, 0) centres it
     * horizontally below y, (0.5, 1) above y. The text is turned by angleDegrees around (x, y).
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        float width = paint.measureText(text);
        float dx = anchor == null ? 0f : -width * anchor.x;
        float dy = -metrics.ascent - (anchor == null ? 0f : lineHeight * anchor.y);
        int save = c.save();
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees, x, y);
        }
        c.drawText(text, x + dx, y + dy, paint);
        c.restoreToCount(save);
        paint.setTextAlign(align);
    }
}
