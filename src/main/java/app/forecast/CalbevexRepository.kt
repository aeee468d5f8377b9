/*
 * Downloads chart images for a set of CalbevexType values and tracks which locality is selected.
 * downloadCalbevexImages asks the web service for the metadata list of one id, downloads each
 * requested type's image into a cache file and hands it to WidgetDataHelper with the runtime
 * forecast dao. It posts CalbevexState values to the per-type MediatorLiveData that getLiveData
 * exposes. The selected locality is read from calbevexDao by the id stored in SettingsStore, so
 * currentCalbevex stays null until loadSelectedIndex or selectCalbevex has run.
 */
package app.forecast

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiUrls
import api.WebService
import app.config.ImageDownloader
import app.model.Locality
import app.weather.model.CalbevexEntity as MeteogramEntity
import okhttp3.OkHttpClient
import logging.Logger
import app.settings.SettingsStore
import app.state.CalbevexState
import app.widget.WidgetDataHelper
import eu.lansario.weather.db.CalbevexDatabase
import eu.lansario.weather.db.RuntimeDatabase
import weather.chart.CalbevexType
import java.io.File

class CalbevexRepository(private val application: Application, private val webService: WebService, private val okHttpClient: OkHttpClient, private val prefs: SettingsStore, private val runtimeDatabase: RuntimeDatabase,
                          private val calbevexDatabase: CalbevexDatabase) {

    /**
     * Holds one entry per CalbevexType code, filled once in init; entries are never added or
     * removed afterwards.
     */
    private val liveDataByType = HashMap<String, MediatorLiveData<CalbevexState>>()
    /**
     * Replaced on each select, load or flag toggle by a fresh getItem result.
     */
    var currentCalbevex: Locality? = null
        private set

    private fun initLiveDataByType() {
        // The map must be filled here in init, before any call to liveDataFor.
        CalbevexType.entries.map { it.code }.forEach { type -> liveDataByType[type] = MediatorLiveData() }
    }

    init {
        initLiveDataByType()
    }

    /**
     * Only codes of CalbevexType entries are accepted; any other string throws
     * IllegalArgumentException.
     */
    private fun liveDataFor(type: String): MutableLiveData<CalbevexState> = liveDataByType.keys.find { it == type }?.let { key -> liveDataByType[key]!! }
        ?: throw IllegalArgumentException("Invalid calbevexType: $type")


    /**
     * The argument is a locality id, either from prefs or from selectCalbevex, and is used
     * directly as the getItem key.
     */
    private fun setSelectedIndex(index: Int) {
        currentCalbevex = calbevexDatabase.calbevexDao.getItem(index)
    }

    fun getRuntimeDao() = runtimeDatabase.forecastDao

    fun getRuntimeLiveData(): LiveData<List<MeteogramEntity>> = runtimeDatabase.forecastDao.watchAll()

    fun getCalbevexByType(type: String): MeteogramEntity? = runtimeDatabase.forecastDao.findStation(type)

    fun getCalbevexDao() = calbevexDatabase.calbevexDao

    /**
     * The result reflects only the last requested type found in the list, because success is
     * overwritten on each match. For example, with types A and B where A downloads and B fails,
     * the result is false. Types missing from the list leave it unchanged.
     */
    suspend fun downloadCalbevexImages(calbevexTypes: Array<CalbevexType>, id: Int): Boolean {

        var success = false
        try {
            // CalbevexState(0, 0) is posted to every requested type before the network call, so
            // observers see it even if getMeteograms throws.
            calbevexTypes.forEach { type -> liveDataFor(type.code).postValue(CalbevexState(0, 0)) }
            val list = webService.getMeteograms(id)

            calbevexTypes.forEach { it ->
                val type = it.code
                // Only the first list entry whose type equals the code is used.
                val calbevex = list.firstOrNull { it.type == type }

                if (calbevex != null) {

                    // One cache file per type and call, so neither the types of one call nor two
                    // calls that overlap (the screen and its pages each start one) overwrite each
                    // other's download.
                    val output = File.createTempFile("calbevex-download-$type", null, application.cacheDir)
                    // The URL joins the global base URL, the entry's baseUrl and its link in that
                    // order.
                    val url = ApiUrls.baseUrl + calbevex.baseUrl + calbevex.link
                    val hasSucceeded = ImageDownloader.downloadToFile(okHttpClient, url, output)
                    if (hasSucceeded) {

                        // On success, the downloaded file is passed on as-is and is not deleted
                        // here.
                        WidgetDataHelper.saveCalbevex(application, runtimeDatabase.forecastDao, type, calbevex.timestamp, output)
                    } else {
                        Logger.warn("Loading calbevex image from $url failed")
                        output.delete()
                    }
                    success = hasSucceeded
                }

                // CalbevexState(2, 0) is posted for every requested type, including those with no
                // matching list entry.
                liveDataFor(type).postValue(CalbevexState(2, 0))
            }

        } catch (e: Exception) {
            Logger.error("Failed to download mateogram image " + e.message)
            // After any exception, every requested type gets CalbevexState(2, 0) again, including
            // types already handled. success keeps whatever value it had reached.
            calbevexTypes.forEach { type -> liveDataFor(type.code).postValue(CalbevexState(2, 0)) }
        }

        return success
    }

    fun getLiveData(calbevexType: String): LiveData<CalbevexState> = liveDataFor(calbevexType)

    suspend fun loadSelectedIndex() {
        setSelectedIndex(prefs.getSelectedCalbevexId())
    }

    suspend fun selectCalbevex(locationId: Int) {
        // The id is stored before the lookup, so it persists even if getItem returns null.
        prefs.setSelectedCalbevexId(locationId)
        setSelectedIndex(locationId)
    }

    // Toggles the flag of the current calbevex
    fun refreshCurrentCalbevex() {
        // Does nothing when no calbevex is selected.
        currentCalbevex?.let { meta ->
            val newFlag = !meta.flagged
            // The inverted flag is written to the database, then the row is read back instead of
            // mutating meta.
            calbevexDatabase.calbevexDao.setFlag(meta.id, newFlag)
            currentCalbevex = calbevexDatabase.calbevexDao.getItem(meta.id)  // <-- refresh the current object
        }
    }

}
