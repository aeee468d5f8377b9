package app.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import ocr.DigitRecognizer

/**
 * Reads the axis labels of a meteogram image: the text of the label nearest to a point.
 */
class OcrReader(val context: Context) {

    private var engine: DigitRecognizer? = null

    /** Loads the reading engine once; readText needs it. */
    fun prepare() {
        if (engine == null) engine = DigitRecognizer()
    }

    /** The label text at [point]; with [digitsOnly] only digits, signs and decimal points. */
    fun readText(point: Point, bitmap: Bitmap, digitsOnly: Boolean): String =
        checkNotNull(engine) { "OcrReader not prepared" }.recognize(bitmap, point.x, point.y, digitsOnly)
}
