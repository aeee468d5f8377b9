package app.ocr

import android.content.Context

/**
 * Reads the axis labels of a meteogram image. Its reading engine comes with the meteogram issue.
 */
class OcrReader(val context: Context)
