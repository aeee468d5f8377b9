package app.config

import eu.lansario.weather.R

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.ContextCompat
import app.weather.model.CalbevexEntity
import weather.chart.CalbevexType
import y3.Aladin3DaysChart
import y3.Aladin8DaysChart
import y3.Alaef3DaysChart
import y3.ChartConfig
import y3.Ecmwf10DaysChart

object CalbevexRenderer {

    /**
     * The line is drawn only while the current time lies within timeSpan after data.date, which
     * must be set. Otherwise the bitmap is returned untouched.
     */
    fun drawCurrentTimeMarker(
        context: Context,
        calbevex: Bitmap,
        sectionData: ChartConfig,
        data: CalbevexEntity,
    ): Bitmap {
        val now = DateTimeUtils.currentTimeMillis()
        val fraction = elapsedFraction(now, data.date!!.time, sectionData.timeSpan)
        return if (fraction != null) {
            drawNowLine(context, calbevex, sectionData, fraction)
        } else {
            calbevex
        }
    }

    /**
     * Position of [now] within the span starting at [start] as a fraction of [duration],
     * or null if it lies outside the span.
     */
    private fun elapsedFraction(now: Long, start: Long, duration: Long): Float? {
        if (now < start) {
            return null
        }
        // Both ends of the span are inclusive. For example, with start 0, duration 72 h and now 18
        // h, the result is 0.25.
        return if (now <= start + duration) (now - start).toFloat() / duration else null
    }

    // dashed vertical line at the given fraction of the graph width in every section
    private fun drawNowLine(
        context: Context,
        bitmap: Bitmap,
        sectionData: ChartConfig,
        f: Float,
    ): Bitmap {
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        paint.strokeWidth = 2f
        paint.isAntiAlias = true
        // Draws 2 px dashes with 2 px gaps, matching the stroke width.
        paint.pathEffect = DashPathEffect(floatArrayOf(2f, 2f), 0f)

        // The line is drawn into the given bitmap in place, so the bitmap must be mutable.
        val canvas = Canvas(bitmap)
        // For example, with marginLeft 10, graphOffsetX 40, graphWidth 600 and f 0.25, the line is
        // drawn at x 200.
        val x = (sectionData.marginLeft + sectionData.graphOffsetX + f * sectionData.graphWidth).toInt()

        for (i in 0 until sectionData.sectionCount) {
            // Sections are stacked with sectionSpacing between them, and the line covers only each
            // section's height, not the gaps.
            val y = (sectionData.marginTop + (sectionData.sectionHeight + sectionData.sectionSpacing) * i).toInt()
            canvas.drawLine(x.toFloat(), y.toFloat(), x.toFloat(), (y + sectionData.sectionHeight).toFloat(), paint)
        }
        return bitmap
    }

    /**
     * Only the ALADIN 3-day chart uses the data's date, so that date must be non-null for that
     * type.
     */
    fun createSectionData(type: CalbevexType, data: CalbevexEntity): ChartConfig {
        return when (type) {
            CalbevexType.CALBEVEX_ALADIN_3_DAYS -> Aladin3DaysChart(data.date!!.time)
            CalbevexType.CALBEVEX_ALADIN_8_DAYS -> Aladin8DaysChart()
            CalbevexType.CALBEVEX_ALAEF_3_DAYS -> Alaef3DaysChart()
            CalbevexType.CALBEVEX_ECMWF_10_DAYS -> Ecmwf10DaysChart()
        }
    }

    /**
     * Adds an opaque alpha channel to an RGB color.
     */
    private fun unmaskAlpha(i: Int): Int {
        // Example: 0x49BA becomes 0xFF0049BA.
        return 0xFF000000.toInt() + i
    }

    /**
     * Invert image colors, e.g. to transform black background to white.
     */
    fun invertColors(calbevex: Bitmap, type: CalbevexType): Bitmap {
        val width = calbevex.width
        val height = calbevex.height
        val pixels = IntArray(width * height)

        // get pixel array from source
        calbevex.getPixels(pixels, 0, width, 0, 0, width, height)
        val WHITE = 0xFFFFFF
        val BLACK = 0x00
        // ALAEF charts flip the RGB of every pixel. Other types change only a few exact opaque
        // colors and leave all other pixels as they are.
        if (type == CalbevexType.CALBEVEX_ALAEF_3_DAYS) {
            // swap all colors
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // XOR with 0xFFFFFF flips the RGB bits and keeps alpha, e.g. 0xFF000078
                    // becomes 0xFFFFFF87.
                    pixels[y * width + x] = pixels[y * width + x] xor WHITE
                }
            }
        } else {
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Each pixel is checked only once, so a pixel just turned from black to white
                    // is not turned back by the next branch.
                    if (pixels[y * width + x] == unmaskAlpha(BLACK)) {
                        pixels[y * width + x] = unmaskAlpha(0xFFFFFF)
                    } else if (pixels[y * width + x] == unmaskAlpha(0xFFFFFF)) {
                        pixels[y * width + x] = unmaskAlpha(BLACK)
                    } else if (pixels[y * width + x] == unmaskAlpha(0x78)) { // dark blue
                        // On 8-day charts dark blue becomes white, on the other charts a lighter
                        // blue.
                        if (type == CalbevexType.CALBEVEX_ALADIN_8_DAYS) {
                            pixels[y * width + x] = unmaskAlpha(0xFFFFFF) // white
                        } else {
                            pixels[y * width + x] = unmaskAlpha(0x49BA) // blue
                        }
                    }
                }
            }
        }
        // copy inverted pixels back
        calbevex.setPixels(pixels, 0, width, 0, 0, width, height)
        // setPixels needs a mutable bitmap. The input is changed in place and the same instance is
        // returned.
        return calbevex
    }

    /**
     * Shift each section strip to the left by a phase derived from [scale] and draw a round
     * marker near the left edge.
     */
    fun drawSections(
        bitmap: Bitmap,
        sectionData: ChartConfig,
        scale: Int,
    ): Bitmap {

        val pFill = Paint().also {
            it.color = Color.WHITE
            it.style = Paint.Style.FILL
            it.isAntiAlias = true
        }
        val pPerimeter = Paint().also {
            it.color = Color.BLACK
            it.style = Paint.Style.STROKE
            it.strokeWidth = 1f
            it.isAntiAlias = false
        }
        val canvas = Canvas(bitmap)
        // The phase is the shift in pixels, e.g. scale 3 with phaseStep 4 moves each strip 12 px
        // left.
        val phase = scale * sectionData.phaseStep

        for (i in 0 until sectionData.sectionCount) {
            // The strip begins stripOffset below the bottom of section i, not inside the section
            // itself.
            val top = sectionData.marginTop + sectionData.sectionHeight + sectionData.stripOffset +
                (sectionData.sectionHeight + sectionData.sectionSpacing) * i
            val bottom = top + sectionData.stripHeight

            // section to capture the original strip of the image
            val sourceSection = Rect(
                sectionData.marginLeft + sectionData.graphOffsetX - sectionData.stripPadding,
                top,
                sectionData.marginLeft + sectionData.graphOffsetX + sectionData.graphWidth + sectionData.stripPadding,
                bottom
            )
            // clone to offsetting the coordinates without affecting original
            val destSection = Rect(sourceSection)
            // The source rect includes stripPadding on both sides, and it is copied onto the same
            // bitmap moved left.
            destSection.offset(-phase.toInt(), 0) // shift left by the phase

            // draw the shifted section strip
            canvas.drawBitmap(bitmap, sourceSection, destSection, null)

            // clear the area uncovered by the shift
            canvas.drawRect(
                Rect(destSection.right, destSection.top, destSection.right + phase.toInt(), destSection.bottom),
                pFill,
            )

            // draw a circle with a border at the left side of the image
            canvas.drawCircle(7f, bottom.toFloat(), 7f + 2, pFill)
            // The white fill is 2 px wider than the black outline, so it clears a margin around
            // the circle.
            canvas.drawCircle(7f, bottom.toFloat(), 7f, pPerimeter)

            // draw two radius lines inside the circle
            canvas.drawLine(7f, bottom.toFloat(), 7f, bottom - 7f / 2, pPerimeter)
            // Both radius lines start at the center and run 3.5 px, one upward and one to the
            // right.
            canvas.drawLine(7f, bottom.toFloat(), 7f / 2 + 7, bottom.toFloat(), pPerimeter)
        }

        return bitmap
    }
}
