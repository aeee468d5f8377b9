/*
 * Caches one widget image with its timestamp and crops chart bitmaps down to the rows a mask
 * selects. loadSnapshot reads the fixed cache file and the timestamp kept in SettingsStore, and it
 * returns a CalbevexSnapshot only when both are present. saveSnapshot moves a finished file into
 * that path and then records the date. composeMaskedBitmap picks a layout by CalbevexType, keeps
 * the header strip and stacks each selected row beneath it.
 */
package widget.calbevex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import app.config.AppUtils
import app.config.BitmapUtils
import app.settings.SettingsStore
import weather.chart.CalbevexType
import java.io.File
import java.util.Date
import java.util.Locale

abstract class CalbevexCache {
    companion object helper {
        /**
         * One fixed file is shared by loadSnapshot and saveSnapshot, so each save replaces the
         * previous image.
         */
        private fun cacheFile(context: Context): File {
            return File(context.cacheDir, "widget-radar.png")
        }

        /**
         * Returns null when no timestamp is stored; otherwise it returns whatever
         * AppUtils.parseDateTime yields for the text.
         */
        private suspend fun readCachedDateValue(settings: SettingsStore): Date? {
            val text = settings.getRadarTimestamp()
            if (text != null) {
                return AppUtils.parseDateTime(text)
            }
            return null
        }

        private suspend fun writeCachedDate(settings: SettingsStore, date: Date) {
            settings.setRadarTimestamp(AppUtils.formatDateTime(date))
        }

        fun composeMaskedBitmap(
            bitmap: Bitmap?,
            mask: Array<Boolean>,
            halfWidth: Boolean,
            type: CalbevexType
        ): Bitmap? {
            // Stays null when bitmap is null, so a missing source gives a null result for either
            // type.
            var result: Bitmap? = null
            when (type) {
                CalbevexType.CALBEVEX_ALAEF_3_DAYS -> {
                    val layout = AlaefLayout()
                    if (bitmap != null) {
                        // When halfWidth is set only the first two thirds of the image are kept
                        val width1 = when {
                            // Example: a width of 301 gives (301 / 3) * 2 = 200, because integer
                            // division drops the remainder first.
                            halfWidth -> (bitmap.width / 3) * 2
                            else -> bitmap.width
                        }

                        result = Bitmap.createBitmap(bitmap, 0, 0, width1, layout.headerHeight())
                        val expandedMask = expandMask(mask)

                        for (i in 0..<layout.rowCount()) {
                            // Comparing with true also skips any null entry in the expanded mask.
                            if (expandedMask[i] == true) {
                                // Row i starts below the header; for example, a header of 40 and a
                                // row height of 30 put row 2 at y = 100.
                                val h = layout.headerHeight() + i * layout.rowHeight()
                                result = BitmapUtils.mergeVertically(
                                    result!!,
                                    Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        h,
                                        width1,
                                        layout.rowHeight()
                                    )
                                )
                            }
                        }
                    }
                }
                else -> {
                    val layout = CalbevexLayout()
                    if (bitmap != null) {
                        // White is removed and then a one-pixel border is trimmed from every side,
                        // so a 300 by 200 image becomes 298 by 198 before cropping.
                        var bmp = BitmapUtils.removeColors(bitmap, listOf(Color.WHITE))
                        bmp = Bitmap.createBitmap(bmp, 1, 1, bmp.width - 2, bmp.height - 2)

                        val width1 = when {
                            halfWidth -> (bmp.width / 3) * 2
                            else -> bmp.width
                        }

                        result = Bitmap.createBitmap(bmp, 0, 0, width1, layout.headerHeight())

                        for (i in 0..<layout.rowCount()) {
                            // Here the caller's mask is used directly, one entry per row, so it
                            // needs at least rowCount entries.
                            if (mask[i]) {
                                val h = layout.headerHeight() + i * layout.rowHeight()
                                result = BitmapUtils.mergeVertically(
                                    result!!,
                                    Bitmap.createBitmap(
                                        bmp,
                                        0,
                                        h,
                                        width1,
                                        layout.rowHeight()
                                    )
                                )
                            }
                        }
                    }
                }
            }

            return result
        }

        // Spreads the row mask over the seven rows of the ALAEF calbevex
        fun expandMask(mask: Array<Boolean>): Array<Boolean?> {
            // Row 2 takes entry 4, rows 3 to 5 all follow entry 2 and entry 3 drives the last row,
            // so the input needs at least five entries.
            val newMask = arrayOfNulls<Boolean>(7)
            newMask[0] = mask[0]
            newMask[1] = mask[1]
            newMask[2] = mask[4]
            newMask[3] = mask[2]
            newMask[4] = mask[2]
            newMask[5] = mask[2]
            newMask[6] = mask[3]

            return newMask
        }

        /**
         * Locale.US keeps the name independent of the device locale, and the type string is
         * inserted as given, giving one file per type.
         */
        fun calbevexFile(context: Context, calbevexType: String): File {
            return File(
                context.cacheDir,
                String.format(Locale.US, "widget-calbevex_%1\$s.png", calbevexType)
            )
        }

        suspend fun loadSnapshot(
            context: Context,
            settings: SettingsStore
        ): CalbevexSnapshot? {
            // decodeFile returns null when the file is missing or can't be decoded.
            val image = BitmapFactory.decodeFile(
                Uri.fromFile(cacheFile(context)).path
            )
            val timestamp = readCachedDateValue(settings)

            // A snapshot needs both parts; an image without a stored timestamp, or a timestamp
            // without an image, yields null.
            return if (image != null && timestamp != null) CalbevexSnapshot(
                image,
                timestamp
            ) else null
        }

        suspend fun saveSnapshot(
            context: Context,
            settings: SettingsStore,
            file: File,
            date: Date
        ) {
            // The file is moved to the fixed cache path first, and only then is the timestamp
            // recorded.
            file.renameTo(cacheFile(context))
            writeCachedDate(settings, date)
        }
    }
}
