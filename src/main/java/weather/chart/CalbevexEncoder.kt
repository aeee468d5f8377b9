package weather.chart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.config.ImageCache
import app.weather.model.CalbevexEntity
import java.util.Date

/**
 * Turns a stored meteogram (the cached image file, by its file URI, of a [CalbevexEntity]) into a [CalbevexImage]:
 * for the charts as it is, with its type's geometry; as an image, scaled to a size when one is given.
 * Both give null when the file is missing or no image.
 */
class CalbevexEncoder(private val context: Context) {

    fun createChartCalbevex(source: CalbevexEntity): CalbevexImage? {
        val type = CalbevexType.fromValue(source.type) ?: return null
        val bitmap = decode(source) ?: return null
        val start = source.timestamp ?: return null
        return CalbevexImage(bitmap, CalbevexParser.configFor(type, start.time), type.key, start, source.date ?: start)
    }

    fun createImageCalbevex(source: CalbevexEntity, width: Int, height: Int, style: Int): CalbevexImage? {
        var bitmap = decode(source) ?: return null
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
        val type = CalbevexType.fromValue(source.type)
        val start = source.timestamp ?: source.date ?: Date(0)
        val config = type?.let { CalbevexParser.configFor(it, start.time) }
        return CalbevexImage(bitmap, config, source.type, start, source.date ?: start)
    }

    private fun decode(source: CalbevexEntity): Bitmap? {
        val file = ImageCache.getFileFromUri(source.imagePath ?: return null)
        return if (file.isFile) BitmapFactory.decodeFile(file.path) else null
    }

    companion object {
        /** The image as served. */
        const val STYLE_PLAIN = 0
    }
}
