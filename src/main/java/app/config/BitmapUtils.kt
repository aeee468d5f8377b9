/*
 * Converts drawable resources to bitmaps, combines, rotates and recolors bitmaps pixel by pixel,
 * and writes them out as PNG. The functions are independent of each other; most return a new
 * bitmap, while invertColors rewrites the one it is given.
 */
package app.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import java.io.File
import java.io.FileOutputStream

object BitmapUtils {

    /**
     * Throws on a null drawable. A BitmapDrawable returns its own backing bitmap, which is shared
     * rather than copied. Other drawables are drawn onto a new ARGB_8888 bitmap of their intrinsic
     * size, or onto a 1x1 bitmap if either dimension is not positive.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap {

        val bitmap = if (drawable!!.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }


    /**
     * c goes on top and s below it: a 100x50 c and an 80x30 s give a 100x80 bitmap with s drawn at
     * y=50 and transparent space to its right.
     */
    fun mergeVertically(c: Bitmap, s: Bitmap): Bitmap {
        val newWidth = if (c.width > s.width) c.width else s.width
        val newHeight = c.height + s.height

        val mergedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mergedBitmap)
        canvas.drawBitmap(c, 0f, 0f, null)
        canvas.drawBitmap(s, 0f, c.height.toFloat(), null)
        return mergedBitmap
    }

    fun loadDrawableBitmap(context: Context, drawableResId: Int): Bitmap {
        return drawableToBitmap(ContextCompat.getDrawable(context, drawableResId))
    }

    /**
     * XOR flips the red, green and blue bits but keeps alpha, so 0xFF102030 becomes 0xFFEFDFCF.
     * The bitmap is changed in place and must be mutable.
     */
    fun invertColors(bitmap: Bitmap) {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width*height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (y in 0..<height) {
            for (x in 0..<width) {
                pixels[y * width + x] = pixels[y * width + x] xor 0x00FFFFFF
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

    }

    /**
     * The result takes bmp1's size and config. bmp2 is drawn over it at the origin and is clipped
     * to those bounds.
     */
    fun overlay(bmp1: Bitmap, bmp2: Bitmap): Bitmap {
        val bmOverlay = Bitmap.createBitmap(bmp1.width, bmp1.height, bmp1.config)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(bmp1, Matrix(), null)
        canvas.drawBitmap(bmp2, Matrix(), null)
        return bmOverlay
    }

    /**
     * Only pixels that exactly match a listed ARGB value become fully transparent. The input is
     * left as is, and a new bitmap is returned.
     */
    fun removeColors(bitmap: Bitmap, colors: List<Int>): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width*height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        for (y in 0..<height) {
            for (x in 0..<width) {
                val idx = y * width + x
                if (pixels[idx] in colors) {
                    pixels[idx] = 0x00000000
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * The output is the bounding box of the rotated image, so a 100x50 bitmap turned by 90 degrees
     * becomes 50x100.
     */
    fun rotate(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Overwrites any existing file. PNG is lossless and ignores the quality value.
     */
    fun saveAsPng(imageFile: File, bitmap: Bitmap) {
        FileOutputStream(imageFile).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
        }

    }
}
