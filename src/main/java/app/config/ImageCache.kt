/*
 * Manages image files in the app cache directory. It creates files named by timestamp, moves
 * pictures in under PNG names, and resolves or deletes files from the file URI strings that
 * moveToCache returns.
 */
package app.config

import android.content.Context
import android.net.Uri

import java.io.File

import timber.log.Timber

object ImageCache {

    fun deleteImage(imageUriString: String) {
        val path = Uri.parse(imageUriString).path
        if (path != null) {
            val isDeleted = File(path).delete()
            if (!isDeleted) {
                Timber.e("Failed to delete file: $path")
            }
        } else {
            Timber.e("Failed to getImagePath: $imageUriString")
        }
    }

    /**
     * Throws if the URI string has no path component.
     */
    fun getFileFromUri(imageUri: String): File {
        return File(Uri.parse(imageUri).path!!)
    }

    fun getCacheDirectory(context: Context): File {
        return File(context.cacheDir, "imageCache")
    }

    /**
     * The imageCache directory must already exist, because createNewFile throws otherwise, and
     * getCacheDirectory does not create it. Two calls within the same millisecond return the same
     * file.
     */
    fun createCacheFile(context: Context): File {
        val timeStamp = System.currentTimeMillis().toString()
        val imageCacheDir = File(context.cacheDir, "imageCache")
        val imageFile = File(imageCacheDir, timeStamp)
        imageFile.createNewFile()
        return imageFile
    }

    fun moveToCache(context: Context, fileName: String, pictureFile: File): String {
        // The file lands directly in the cache directory, not in imageCache, with .png appended to
        // fileName.
        val dstFile = File(context.cacheDir, "$fileName.png")
        pictureFile.renameTo(dstFile)
        return dstFile.toURI().toString()
    }

}
