/*
 * Builds a badge from two resource drawables: draw paints the background, floods it with the
 * chosen color, then paints the foreground untinted on top. Both setBounds overloads forward to
 * both layers, and padding comes from the background alone, so the layers share one rectangle.
 */
package app.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import eu.lansario.weather.R;

/**
 * Draws a background drawable tinted with a single color, then a foreground drawable on top of it.
 *
 * <p>The tint is applied with {@link PorterDuff.Mode#SRC_IN}, so it only colors what the
 * {@code background} drawable has already drawn.
 */

class BadgeDrawable extends Drawable {

  private final Drawable background;
  private final Drawable foreground;
  /**
   * White until setColor is called; draw reads the field on every call, so a new color shows on
   * the next draw.
   */
  private int color = Color.WHITE;

  public BadgeDrawable(Context context) {
    background = ContextCompat.getDrawable(context, R.drawable.background);
    foreground = ContextCompat.getDrawable(context, R.drawable.foreground);
  }

  public void setColor(int color) {
    this.color = color;
  }

  @Override
  public void draw(Canvas canvas) {
    background.draw(canvas);
    // Runs between the two layers, so the tint covers the background while the foreground keeps
    // its own colors.
    canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
    foreground.draw(canvas);
  }

  @Override
  public void setAlpha(int i) {
    // Neither alpha nor color filters are supported; any caller setting them gets an
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean getPadding(Rect padding) {
    // IconGenerator copies this padding onto its container when the badge becomes its background.
    return background.getPadding(padding);
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // Neither overload calls super.setBounds, so the badge's own getBounds keeps its old value;
    // only the two layers receive the new rectangle.
    background.setBounds(left, top, right, bottom);
    foreground.setBounds(left, top, right, bottom);
  }

  @Override
  public void setBounds(@NonNull Rect bounds) {
    background.setBounds(bounds);
    foreground.setBounds(bounds);
  }
}
