/*
 * Refreshes a radar widget. It shows a loading icon, fetches metadata for the radar product chosen
 * in settings and loads a single frame. It then copies that frame's image into a new cache file,
 * recolors it in place and stores it as a snapshot with the frame's date. The order matters
 * because tintRadarImage overwrites the copied file, and saveSnapshot must see the tinted version.
 * Any exception ends in a 300 ms pause, a log entry and RESULT_FAILED.
 */
package app.widget2

import android.app.Application
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RemoteViews
import app.config.BitmapUtils
import app.config.FetchResult
import app.config.ImageCache
import app.forecast.RadarRepository
import logging.Logger
import model.WidgetConfig
import app.settings.SettingsStore
import eu.lansario.weather.R
import eu.lansario.weather.widgets.WidgetRadarProvider
import java.io.File
import radar.RadarProduct
import widget.calbevex.CalbevexCache

class RadarWidgetUpdater(
    private val application: Application,
    private val prefs: SettingsStore,
    private val repository: RadarRepository
) {

    /**
     * Removes the three listed colors from the decoded image, overlays the radar_palette drawable
     * and saves the result over the same file. A file that cannot be decoded throws here and is
     * caught in refreshRadar.
     */
    private fun tintRadarImage(context: Context, file: File) {
        val target = BitmapFactory.decodeFile(file.absolutePath)!!
        val originalColors = listOf(-1644826, -2565928, -16645630)
        val filtered = BitmapUtils.removeColors(target, originalColors)
        val source = BitmapFactory.decodeResource(context.resources, R.drawable.radar_palette)!!
        val result = BitmapUtils.overlay(filtered, source)
        BitmapUtils.saveAsPng(file, result)
    }

    private fun updateWidgetImage(imageRes: Int, widgetId: Int) {
        val views = RemoteViews(application.packageName, R.layout.widget_radar)

        views.setImageViewResource(R.id.image_view, imageRes)
        WidgetRadarProvider.updateViews(application, views, widgetId)
    }

    /**
     * Builds a fresh RemoteViews for the widget_radar layout each time. It shows the refresh icon
     * while loading and the globe icon otherwise.
     */
    private fun showWidgetIcon(loading: Boolean, widgetId: Int) {
        updateWidgetImage(if (loading) R.drawable.ic_refresh_black_24dp
        else R.drawable.ic_globe_black_24dp, widgetId)
    }

    private fun delay() {
        try {
            Thread.sleep(300L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    suspend fun refreshRadar(config: WidgetConfig): FetchResult {
        showWidgetIcon(true, config.widgetId)

        Logger.info("Started widget image fetch")
        try {
            // Get active radar product code
            val productCode: String = prefs.getRadarProductCode()
            // Fetch radar metadata for the selected product
            val widgetMetaData =
                repository.fetchWidgetMetaData(RadarProduct.findByCode(
                    productCode)) ?: return FetchResult.RESULT_FAILED

            val radarEntity = repository.loadSingleFrame(widgetMetaData)

            val image = ImageCache.createCacheFile(application)
            // Only the path part of the stored URI is used as a local file. A null entity or path
            // throws and is caught below.
            val baseImagePath = Uri.parse(radarEntity!!.imageUri).path!!
            val baseImage = File(baseImagePath)
            // Passing true overwrites whatever the new cache file already holds.
            baseImage.copyTo(image, true)

            // Adjust the image color palette
            tintRadarImage(application, image)
            // A null date throws only after the image has already been copied and tinted.
            val timestamp = radarEntity.date!!
            CalbevexCache.helper.saveSnapshot(application, prefs, image, timestamp)
        } catch (e: Exception) {
            delay()
            Logger.error("Failed downloading radar widget data: %s", e.message)
            return FetchResult.RESULT_FAILED
        }

        return FetchResult.RESULT_OK
    }

}
