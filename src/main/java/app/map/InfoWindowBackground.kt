/*
 * Draws a card to the drawable's bounds: a white rounded rectangle outlined in black. Alpha and
 * color filter are applied to both paints.
 */
package app.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import eu.lansario.weather.R

/** The background of a locality's info window on the map: a white rounded card with a thin border. */
class InfoWindowBackground(context: Context) : Drawable() {
    /**
     * The corner radius is 8 dp in pixels. On a screen of density 3 that is 24 px.
     */
    private val radius = 8f * context.resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.white) }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.black)
    }

    override fun draw(canvas: Canvas) {
        // The stroke is centred on the rect's edge, so the rect is inset by half the stroke width
        // to keep the whole border inside the bounds. With a 3 px stroke, each edge moves in 1.5
        // px.
        val rect = RectF(bounds).apply { inset(border.strokeWidth / 2, border.strokeWidth / 2) }
        // The fill is drawn before the border so the outline lies over the fill's edge.
        canvas.drawRoundRect(rect, radius, radius, fill)
        canvas.drawRoundRect(rect, radius, radius, border)
    }

    override fun setAlpha(alpha: Int) {
        fill.alpha = alpha
        border.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fill.colorFilter = colorFilter
        border.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
