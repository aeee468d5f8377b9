package weather.chart

import android.graphics.Bitmap
import android.graphics.Color
import ocr.DigitRecognizer
import y3.Aladin3DaysChart
import java.io.File
import java.io.FileOutputStream

/**
 * Draws ALADIN 3-day meteogram images the way the weather API serves them: white, the scale
 * labels in the digit font left of each row, one pixel per series and time step.
 */
object MeteogramImages {
    val config = Aladin3DaysChart(0)

    fun rowTop(row: Int) = config.chartTop + (config.rowHeight + config.rowSpacing) * row

    fun column(step: Int) = config.chartLeft + step * config.chartWidth / 72

    fun blank(): Bitmap = Bitmap.createBitmap(780, 620, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }

    /** A label ending 4 px left of the rows, its 7 rows centred on y. */
    fun label(bitmap: Bitmap, text: String, y: Int) {
        var x = config.chartLeft - 4 - (text.sumOf { DigitRecognizer.GLYPHS[it]!![0].length + 1 } - 1)
        for (c in text) {
            val glyph = DigitRecognizer.GLYPHS[c]!!
            glyph.forEachIndexed { row, line ->
                line.forEachIndexed { col, ch -> if (ch == '#') bitmap.setPixel(x + col, y - 3 + row, Color.BLACK) }
            }
            x += glyph[0].length + 1
        }
    }

    fun dot(bitmap: Bitmap, row: Int, step: Int, y: Int, color: Int) = bitmap.setPixel(column(step), rowTop(row) + y, color)

    fun save(bitmap: Bitmap, file: File): File {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
