/*
 * Downloads a forecast chart image for one widget configuration, masks it and saves it as a PNG in
 * the chart cache. refreshWidget drives the whole path: it captures the six display flags, picks a
 * locality id, resolves the image URL from the meteogram list, downloads the image into memory,
 * decodes it, composes a masked bitmap and writes it to the cache file for the chart type.
 * loadDisplayOptions has to run before composing, because displayOptions starts as null. Only a
 * completed save returns RESULT_OK, and every other path ends in RESULT_FAILED.
 */
package app.widget2

import android.content.Context
import android.graphics.BitmapFactory
import android.location.Location
import app.api.ApiUrls
import api.WebService
import app.config.BitmapUtils
import app.config.FetchResult
import app.config.ImageDownloader
import app.config.LocalityParser
import app.location.LocationHelper
import logging.Logger
import model.Meteogram2 as MeteogramWidgetData
import app.settings.SettingsStore
import eu.lansario.weather.db.CalbevexDatabase
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import weather.chart.CalbevexType
import widget.calbevex.CalbevexCache

class CalbevexImageLoader(
    private val context: Context,
    private val service: WebService,
    private val okHttpClient: OkHttpClient,
    private val calbevexDb: CalbevexDatabase,
    private val prefs: SettingsStore,
    private val data: MeteogramWidgetData
) {

    private var displayOptions: Array<Boolean>? = null

    /**
     * Takes the first meteogram whose type equals the requested one, and first throws if none
     * matches. A joined URL without an http or https scheme is treated as relative, so a base of
     * "charts" and a link of "/x.png" become ApiUrls.baseUrl() + "/charts/x.png".
     */
    private fun getCalbevexUrl(context: Context, type: String?, localityId: Int): String = runBlocking {
        service.getMeteograms(localityId).first { it.type == type }
            .let { url -> url.baseUrl + url.link }
            .let { url -> if (!url.startsWith("http://") && !url.startsWith("https://")) ApiUrls.baseUrl() + "/" + url else url }
    }

    /**
     * Returns null for an unknown location, or when LocalityParser finds no locality, which is
     * logged as too far.
     */
    private fun findNearestLocalityId(location: Location?): Int? {
        if (location != null) {
            LocalityParser.findNearestLocality(calbevexDb.calbevexDao().getLocalities(),
                    location)?.let {
                Logger.debug("Calbevex locality selected: " + it.id)
                return it.id
            } ?: Logger.debug("Calbevex locality too far")
        }
        return null
    }

    /**
     * Keeps the flags in first-to-sixth order, and composeMaskedBitmap receives them in that
     * order.
     */
    private fun loadDisplayOptions(source: MeteogramWidgetData) {
        displayOptions = arrayOf(source.firstDisplayOption, source.secondDisplayOption,
                source.thirdDisplayOption, source.fourthDisplayOption, source.fifthDisplayOption,
                source.sixthDisplayOption)
    }

    /**
     * Pauses for 300 ms on failure paths before RESULT_FAILED is returned.
     */
    private fun delay() {
        try {
            Thread.sleep(300L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    suspend fun refreshWidget(): FetchResult {
        try {
            loadDisplayOptions(data)
            // Get configured locality
            var localityId: Int? = data.localityId
            // Use the locality nearest to the current location if enabled
            if (data.useCurrentLocation) {
                // When current location is enabled, this overwrites the configured id even with
                // null, so a failed lookup falls through to the stored default rather than the
                // configured locality.
                localityId = findNearestLocalityId(LocationHelper.getLocation(context))
            }
            // Use default locality if no locality was found
            if (localityId == null) {
                localityId = prefs.getDefaultLocalityId()
            }
            // Resolve the calbevex image URL
            val forecastUrl = getCalbevexUrl(context, data.calbevexType, localityId)
            // Fetch weather image
            val outputStream = ByteArrayOutputStream()
            // The whole image is buffered in memory. If the bytes do not decode, BitmapFactory
            // returns null and the elvis branch only waits before failing.
            ImageDownloader.downloadToStream(okHttpClient, forecastUrl, outputStream)
            // Decode the downloaded image
            BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0,
                    outputStream.toByteArray().size)?.let { origin ->
                val borders = prefs.getCalbevexBorders()
                // data.calbevexType must be a known code. A null or unknown value throws here and
                // is caught as a failure.
                val type = CalbevexType.fromCode(data.calbevexType!!)!!
                // A null result fails the !! check and is handled by the outer catch.
                val bitmap = CalbevexCache.helper.composeMaskedBitmap(origin, displayOptions!!, borders, type)
                // An IOException while writing is handled here and not logged by the outer catch.
                // It waits and then falls through to RESULT_FAILED.
                try {
                    val output = CalbevexCache.helper.calbevexFile(context, data.calbevexType!!)
                    BitmapUtils.saveAsPng(output, bitmap!!)
                    return FetchResult.RESULT_OK
                } catch (e: IOException) {
                    e.printStackTrace()
                    delay()
                }
            } ?: delay()
        } catch (ex: Exception) {
            // This also receives the exceptions from the !! checks and from a missing meteogram
            // type.
            Logger.error("Calbevex widget download failed: " + ex.message)
        }
        return FetchResult.RESULT_FAILED
    }

}
