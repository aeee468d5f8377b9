/*
 * Refreshes radar frames and caches their images for display and widgets. refreshRadar fetches all
 * product metadata, picks the requested product and builds frames by taking every stepMinutes-th
 * raw frame. When the LINET overlay preference is on, each frame is paired with the LINET frame of
 * equal timestamp. The stored frames are replaced through textForecastDao. Images are then
 * downloaded into the ImageCache directory, and local paths are written back row by row. Observers
 * read the rows through the LiveData from getRangeFiles. fetchWidgetMetaData and loadSingleFrame
 * serve a single latest frame without touching the database.
 */
package app.forecast

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import app.api.ApiUrls
import api.WebService
import app.config.ImageCache
import app.config.ImageDownloader
import model.RadarEntity
import okhttp3.OkHttpClient
import logging.Logger
import app.settings.SettingsStore
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.dto.RadarMetaData
import kotlinx.coroutines.runBlocking
import radar.RadarProduct
import java.io.File
import java.io.IOException

class RadarRepository(
    private val application: Application,
    private val service: WebService,
    private val okHttpClient: OkHttpClient,
    private val db: RuntimeDatabase,
    private val prefs: SettingsStore
) {

    /**
     * Created once at construction; getRangeFiles returns this same instance.
     */
    private val radarFramesLiveData = db.textForecastDao.watchAll()

    private fun clearOldFrames() {
        db.textForecastDao.clear()
    }

    /**
     * Only rows with a URL and no local path are handled. The first failed download throws
     * IOException, which stops the remaining rows. Rows already updated keep their paths.
     */
    private fun downloadMissingFiles() {
        db.textForecastDao.getAll()
            .forEach { meta ->

                if (meta.localPath == null && meta.url != null) {

                    val cacheDir = ImageCache.getCacheDirectory(application)
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }

                    // fileName and url are set together by buildFrames, as are overlayFileName and
                    // overlayUrl, which the !! below rely on.
                    val mainFile = File(cacheDir, meta.fileName!!)
                    if (!mainFile.exists()) {
                        mainFile.createNewFile()
                    }
                    if (!ImageDownloader.downloadToFile(okHttpClient, meta.url!!, mainFile)) {
                        throw IOException("Failed to download ${meta.url}")
                    }
                    meta.localPath = Uri.fromFile(mainFile).toString()

                    if (meta.overlayFileName != null) {
                        val overlayFile = File(cacheDir, meta.overlayFileName!!)
                        if (!overlayFile.exists()) {
                            overlayFile.createNewFile()
                        }
                        if (!ImageDownloader.downloadToFile(okHttpClient, meta.overlayUrl!!, overlayFile)) {
                            throw IOException("Failed to download ${meta.overlayUrl}")
                        }
                        meta.overlayLocalPath = Uri.fromFile(overlayFile).toString()
                    }

                    // Each row is saved as soon as its files are in place.
                    db.textForecastDao.update(meta)
                }
            }
    }

    private fun buildFrames(
        meta: RadarMetaData,
        previousMeta: RadarMetaData?,
        frameCount: Int,
        stepMinutes: Int
    ): List<RadarEntity> {
        val rawFrames = meta.radarFrames!!

        // At least frameCount * stepMinutes raw frames are required. For example, with frameCount
        // 6 and stepMinutes 5, 30 are needed, and indices 0, 5, 10, 15, 20 and 25 become the six
        // frames.
        if (rawFrames.size < frameCount * stepMinutes) {
            Logger.error("Not enough frames")
            return emptyList()
        }

        val radarList = mutableListOf<RadarEntity>()

        // take every stepMinutes-th frame
        var i = 0
        while (i < frameCount * stepMinutes) {
            val item = rawFrames[i]
            val fileName = item.id
            val url = ApiUrls.baseUrl + meta.baseUrl + fileName

            val radarEntity = RadarEntity().apply {
                timestamp = item.timestamp
                this.url = url
                this.fileName = fileName
            }

            // The overlay match needs an exact timestamp match; frames without one get no overlay
            // fields.
            previousMeta?.radarFrames
                ?.firstOrNull { it.timestamp == item.timestamp }
                ?.let { previous ->
                    radarEntity.overlayUrl = ApiUrls.baseUrl + previousMeta.baseUrl + previous.id
                    radarEntity.overlayFileName = previous.id
                }

            radarList.add(radarEntity)
            i += stepMinutes
        }

        return radarList
    }

    private fun findMetaData(metaDataList: List<RadarMetaData>, targetProduct: RadarProduct): RadarMetaData? =
        metaDataList.find { targetProduct.code == it.product }

    private suspend fun loadRadarFrames(
        metaDataList: List<RadarMetaData>,
        targetProduct: RadarProduct,
        frameCount: Int,
        stepMinutes: Int
    ): Boolean {
        val mainMetaData = findMetaData(metaDataList, targetProduct)

        // The LINET metadata is looked up only when the preference is enabled; otherwise no frame
        // gets an overlay.
        val overLayMetaData = if (prefs.isLinetOverlayEnabled())
            findMetaData(metaDataList, RadarProduct.PRODUCT_LINET)
        else null

        if (mainMetaData == null) {
            Logger.error("Target product not found")
            return false
        }

        val radarFrames = buildFrames(mainMetaData, overLayMetaData, frameCount, stepMinutes)

        // Returning here, before clearOldFrames, keeps the previously stored frames.
        if (radarFrames.isEmpty()) {
            return false
        }

        // Old rows are cleared before the new ones are inserted, and the rows exist before their
        // files are downloaded.
        clearOldFrames()
        storeFrames(radarFrames)

        // Only IOException is caught here; other exceptions propagate to the refreshRadar caller.
        try {
            downloadMissingFiles()
            // The update time is recorded only after every missing file has downloaded.
            prefs.setLastRadarUpdate(System.currentTimeMillis())
            return true
        } catch (ex: IOException) {
            Logger.error("Failed to load radar images " + ex.message)
            return false
        }
    }

    private fun storeFrames(frames: List<RadarEntity>) {
        db.textForecastDao.insertAll(frames)
    }

    suspend fun refreshRadar(targetProduct: RadarProduct, frameCount: Int, stepMinutes: Int): Boolean {
        // Exceptions from the metadata request are not caught here and reach the caller.
        val metaDataList = service.getRadarMetaData()
        return loadRadarFrames(metaDataList, targetProduct, frameCount, stepMinutes)
    }

    /**
     * This blocks the calling thread until the request ends. Any exception, or a product with no
     * matching entry, yields null.
     */
    fun fetchWidgetMetaData(radarProduct: RadarProduct): RadarMetaData? = runBlocking {
        return@runBlocking try {
            service.getRadarMetaData().firstOrNull { radarProduct.code == it.product }
        } catch (e: Exception) {
            Logger.error("Failed to load radar widget metadata: ${e.message}")
            null
        }
    }

    /**
     * Requires non-null radarFrames with at least one element and a non-null id on the first
     * frame; these are read outside the try. The returned entity is not stored in the database.
     */
    fun loadSingleFrame(radarMetaData: RadarMetaData): RadarEntity? {
        val lastItem = radarMetaData.radarFrames!![0]
        val fileName = lastItem.id!!
        val url = ApiUrls.baseUrl + radarMetaData.baseUrl + fileName
        val radarEntity = RadarEntity().apply {
            timestamp = lastItem.timestamp
        }
        try {
            val cacheDir = ImageCache.getCacheDirectory(application)
            if (!cacheDir.exists()) cacheDir.mkdirs()

            // The same cache directory and id-based file name scheme as downloadMissingFiles are
            // used, so an existing file of that name is written over.
            val output = File(cacheDir, fileName)
            val downloaded = ImageDownloader.downloadToFile(okHttpClient, url, output)

            if (!downloaded) {
                Logger.error("Failed loading single radar frame from $url")
                return null
            }
            radarEntity.localPath = Uri.fromFile(output).toString()
        } catch (ex: IOException) {
            Logger.error("Single frame load failed: " + ex.message)
            return null
        }
        return radarEntity
    }

    fun getRangeFiles(): LiveData<List<RadarEntity>> = radarFramesLiveData
}
