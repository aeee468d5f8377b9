/*
 * onMeasure enlarges the measured size to a square of the larger side and stores the surplus of
 * the shorter axis. draw then shifts the canvas by half that surplus before the normal text
 * drawing.
 */
package app.marker;

import android.content.Context;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView that measures itself as a square and draws its content centered in it. */
public class RotatableTextView extends AppCompatTextView {

  private int offsetY = 0;

  private int offsetX = 0;

  public RotatableTextView(Context context) {
    super(context);
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.translate(offsetX / 2, offsetY / 2);
    super.draw(canvas);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    final int w = getMeasuredWidth();
    final int h = getMeasuredHeight();
    // For a 40 by 20 measure, d is 40, offsetY is 20 and draw shifts down by 10; an odd surplus
    // such as 21 shifts by 10, dropping one pixel.
    final int d = Math.max(w, h);
    if (w > h) {
      offsetY = w - h;
      offsetX = 0;
    } else {
      offsetY = 0;
      offsetX = h - w;
    }
    setMeasuredDimension(d, d);
  }
}
