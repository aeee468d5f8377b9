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

    /** A meteogram with known series: temperature -15..-6 (hidden at step 5), cloud layers 25/50/80 %, a bar of
     * rain and snow at step 2, pressure rising 0.5 hPa a step from 990, wind 5 m/s gusting 10 from the east. */
    fun meteogram(): Bitmap = blank().also { b ->
        label(b, "20", rowTop(0)); label(b, "-20", rowTop(0) + 79)
        label(b, "10", rowTop(2) + 5); label(b, "0", rowTop(2) + 76)
        label(b, "1030", rowTop(3)); label(b, "990", rowTop(3) + 79)
        label(b, "20", rowTop(4)); label(b, "0", rowTop(4) + 79)
        for (step in 0..72) {
            // temperature -15..-6 (0.5 degree a pixel); step 5 hidden
            if (step != 5) dot(b, 0, step, 79 - (step % 10 + 5) * 2, CalbevexParser.TEMPERATURE_COLOR)
            dot(b, 1, step, 15, 0xFF0064FF.toInt()); dot(b, 1, step, 39, 0xFF00FF00.toInt()); dot(b, 1, step, 59, 0xFFFF3232.toInt())
            dot(b, 3, step, 79 - step, CalbevexParser.PRESSURE_COLOR)
            dot(b, 4, step, 39, 0xFF99FF99.toInt()); dot(b, 4, step, 59, 0xFF000078.toInt())
            dot(b, 5, step, 58, 0xFFFF3232.toInt())
        }
        // a bar of snow over rain at step 2: top at 24 (7.7 mm), rain from 40 (5.5 mm)
        listOf(19 to 0xFF000000, 24 to 0xFF969696, 40 to 0xFF0064FF, 79 to 0xFF000000).forEach { (y, c) -> dot(b, 2, 2, y, c.toInt()) }
    }
}
