package app.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.maps.android.ui.RotationLayout;

import eu.lansario.weather.R;

/**
 * Generates icon bitmaps from an inflated {@link ViewGroup}. The content views are placed within a
 * RotationLayout, and the Canvas used to render the image is rotated according to the current
 * rotation.
 */
public class IconGenerator {

  /** An id used to reference the content view. */
  private static final int CONTENT_ID = R.id.text;

  private final Context context;
  private final ViewGroup container;
  private final RotationLayout rotationLayout;

  @Nullable private BadgeDrawable badge;

  // Views used in the default content layout.
  @Nullable private TextView textView;
  @Nullable private View contentView;

  private float anchorX = 0.5f;
  private float anchorY = 1f;
  /** Rotation of the rendered bitmap in quarter turns: 1 is 90, 2 is 180, 3 is 270 degrees. */
  private int rotation;

  /** Creates a new IconGenerator with the given context. */
  public IconGenerator(Context context) {
    this.context = context;
    this.badge = new BadgeDrawable(context);
    // Container
    this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.icon, null);
    // Rotation layout
    this.rotationLayout = (RotationLayout) container.getChildAt(0);
    // Content view
    this.textView = rotationLayout.findViewById(CONTENT_ID);
    this.contentView = textView;

    // Style 1 matches no case in either bucket switch, so a new generator starts with a white
    // badge and the default text style.
    this.setStyle(1);
  }

  /**
   * Only buckets 3 to 7 have their own color. Every other value, including negative ones, gives
   * white.
   */
  private static int colorForBucket(int z) {
    switch (z) {
      case 3:
        return 0xffcc0000;
      case 4:
        return 0xff0099cc;
      case 5:
        return 0xff669900;
      case 6:
        return 0xff9933cc;
      case 7:
        return 0xffff8800;
      default:
        return Color.WHITE;
    }
  }

  /**
   * Must cover the same buckets as colorForBucket, so that colored badges get the colored text
   * style.
   */
  private static int styleForBucket(int z) {
    switch (z) {
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        return R.style.colorText;
      default:
        return R.style.defaultText;
    }
  }

  /** Renders the container into a bitmap, rotated by the current rotation. */
  public Bitmap makeBitmap() {
    // The container has no parent, so it is measured and laid out here by hand before drawing.
    // UNSPECIFIED lets it take its natural size.
    final int specW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    final int specH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    container.measure(specW, specH);
    int width = container.getMeasuredWidth();
    int height = container.getMeasuredHeight();
    container.layout(0, 0, width, height);
    // Rotate dimensions if we're creating a rotated bitmap.
    if (rotation == 1 || rotation == 3) {
      int temp = width;
      width = height;
      height = temp;
    }
    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // Pixels not covered by the container stay transparent.
    bitmap.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(bitmap);
    // A rotation outside 1 to 3 draws the content unrotated.
    switch (rotation) {
      case 1:
        // Rotating 90 maps content point (x, y) to (-y, x). Shifting by the new width brings it
        // back inside, at (width - y, x).
        canvas.translate(width, 0);
        canvas.rotate(90);
        break;
      case 2:
        // The pivot uses integer division, so an odd width such as 41 pivots at 20.
        canvas.rotate(180, width / 2, height / 2);
        break;
      case 3:
        // Rotating 270 maps (x, y) to (y, -x). Shifting down by the new height brings it back
        // inside, at (y, height - x).
        canvas.translate(0, height);
        canvas.rotate(270);
        break;
    }
    container.draw(canvas);
    return bitmap;
  }

  /**
   * Sets the text, if there is a text view, and renders the icon.
   *
   * @param text TextView text
   */
  public Bitmap makeIcon(CharSequence text) {
    if (textView != null) {
      textView.setText(text);
    }
    return makeBitmap();
  }

  /**
   * Sets the background of the icon.
   *
   * @param drawable the drawable to use as the background
   */
  public void setBackgroundDrawable(Drawable drawable) {
    // The drawable's padding is copied onto the container so the content sits inside it. A null
    // drawable clears the padding.
    container.setBackgroundDrawable(drawable);
    if (drawable != null) {
      Rect rect = new Rect();
      drawable.getPadding(rect);
      container.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    } else {
      container.setPadding(0, 0, 0, 0);
    }
  }

  /**
   * Sets the colour of the icon background.
   *
   * @param color the color to use as the background
   */
  public void setBadgeColor(int color) {
    // The badge is set in the constructor. Routing it through setBackgroundDrawable also applies
    // its padding.
    badge.setColor(color);
    setBackgroundDrawable(badge);
  }

  /**
   * Replaces the content of the rotation layout with the given view.
   *
   * @param contentView the View to display
   */
  public void setContentView(View contentView) {
    this.rotationLayout.removeAllViews();
    this.rotationLayout.addView(contentView);
    this.contentView = contentView;
    // Keep a reference to the text view, if the new content has one with the content id.
    final View findText = this.rotationLayout.findViewById(CONTENT_ID);
    // With no TextView under the content id, textView becomes null. makeIcon and setTextAppearance
    // then leave the text unchanged.
    if (findText instanceof TextView) {
      this.textView = ((TextView) findText);
    } else {
      this.textView = null;
    }
  }

  /** Sets the badge color and text style for the given bucket. */
  public void setStyle(int z) {
    setBadgeColor(colorForBucket(z));
    setTextAppearance(context, styleForBucket(z));
  }

  /**
   * Sets the text appearance using the specified style resource.
   *
   * @param resId the style resource to apply to this text view
   */
  public void setTextAppearanceRes(int resId) {
    setTextAppearance(context, resId);
  }

  /**
   * Sets the text appearance from the specified style resource.
   *
   * @param context the context used for obtaining styling attributes
   * @param resId the style resource to apply to this text view
   */
  public void setTextAppearance(Context context, int resId) {
    // This does nothing when the current content has no text view.
    if (textView != null) {
      textView.setTextAppearance(context, resId);
    }
  }
}
