/*
 * Holds the state of a radar map screen. At start it reads settings from SettingsStore, and if the
 * last refresh is ten or more minutes old it asks RadarRepository to refresh. It then turns the
 * repository's RadarEntity list into decoded RadarFrame2 bitmaps for the current frame index. A
 * MediatorLiveData joins the frame index and the entity list, so a change to either shows the
 * matching frame; it is observed forever from init and released in onCleared. Animation is a
 * coroutine that steps the index backward and wraps around, and setters write each value to
 * preferences, a cached field and a LiveData.
 */
package app.widget.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.config.BitmapUtils
import app.config.ImageCache
import app.config.SingleEventLiveData
import model.RadarEntity
import model.UserLocation
import app.forecast.RadarRepository
import logging.Logger
import app.geo.CameraState
import app.settings.SettingsStore
import eu.lansario.weather.db.UserStoreDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import radar.MapTheme
import radar.RadarFrame2
import radar.RadarProduct
import java.util.concurrent.TimeUnit

/**
 * Work is launched on viewModelScope, mostly on Dispatchers.IO, so all of it is cancelled when the
 * view model is cleared.
 */
class RadarViewModel(
    private val application: Application,
    private val prefs: SettingsStore,
    private val repository: RadarRepository,
    private val userStoreDatabase: UserStoreDatabase,
) : ViewModel() {

    /**
     * Only read by isMapDark when the map theme is FOLLOW_THEME; set through setSystemDark.
     */
    private var systemDarkMode: Boolean = false
    private var selectedLocation: CameraState? = null

    private var refreshing = false

    /**
     * True between startAnimation and stopAnimation; toggleAnimation reads it to choose which one
     * to call.
     */
    private var animationRunning: Boolean = false
    private var animationJob: Job? = null

    /**
     * Lets only one loadRadarMetadata request run at a time; it is read and written only under a
     * lock on this view model.
     */
    private var radarLoading = false

    private val loadingState = SingleEventLiveData<Int>()
    private val radarFramesLive = MutableLiveData<Boolean>()
    /**
     * Combines frameIndexLive and the repository's entity list; its own value is never set, it
     * exists so the source callbacks run.
     */
    private val frameMediator = MediatorLiveData<Any>()
    private val radarImageLive = MutableLiveData<RadarFrame2>()
    private val radarLoadedLive = MutableLiveData<Boolean>()
    /**
     * Index into the repository list of the frame being shown; null until the list first arrives
     * with items.
     */
    private val frameIndexLive = MutableLiveData<Int?>()
    private val animationStateLive = MutableLiveData<Boolean>()
    private val autoPlayLive = MutableLiveData<Boolean>()
    private val frameCountLive = MutableLiveData<Int>()
    private val frameLimitLive = MutableLiveData<Int>()
    private val frameIndexMaxLive = MutableLiveData<Int>()
    private val radarTypeLive = MutableLiveData<RadarProduct>()
    private val lightningLive = MutableLiveData<Boolean>()
    private val mapTypeLive = MutableLiveData<MapTheme>()

    // cached vm properties
    private var frameCount: Int = 4
    /**
     * Passed to refreshRadar as its third argument; replaced by the stored value in loadSettings.
     */
    private var frameSize: Int = 2
    /**
     * Milliseconds to wait between animation frames.
     */
    private var frameLimit: Int = 500
    /**
     * Pause at frame 0 of the animation, three times frameLimit: 500 ms gives 1500 ms. It must be
     * recomputed whenever frameLimit changes.
     */
    private var frameLimitScaled: Int = frameLimit * 3
    private var productType: RadarProduct = RadarProduct.PRODUCT_CAPPI_2KM
    private var mapType: MapTheme = MapTheme.MAP_DARK
    private var lightningEnabled = true
    /**
     * Observer that does no work, attached forever so frameMediator's sources stay active.
     */
    private val frameObserver = Observer<Any> { frame -> ignoreFrame(frame as RadarEntity) }
    /**
     * Read by refreshIfStale to measure how long the view model has existed.
     */
    private val createdAtMillis: Long = System.currentTimeMillis() // creation time of the view model

    /**
     * Exposes the flag flipped by toggleLegend and reset by clearAutoPlay.
     */
    fun getLoadingState(): LiveData<Boolean> = autoPlayLive

    /**
     * True while the animation coroutine runs, false after stopAnimation.
     */
    fun getThemeIconState(): LiveData<Boolean> = animationStateLive

    fun getCameraPosition(): CameraState? = selectedLocation

    fun getSelectedStep(): LiveData<Int?> = frameIndexLive

    /**
     * Emits the frame count set by loadSettings and selectFrameIndex.
     */
    fun getInterval(): LiveData<Int> = frameIndexMaxLive

    /**
     * Emits the delay between animation frames in milliseconds.
     */
    fun getDuration(): LiveData<Int> = frameLimitLive

    /**
     * Emits the value passed to refreshRadar as the frame size.
     */
    fun getOpacity(): LiveData<Int> = frameCountLive

    fun getSystemDarkLive(): LiveData<Boolean> = lightningLive

    /**
     * Emits the result of each radar refresh, or false when it throws.
     */
    fun getLoadSucceeded(): LiveData<Boolean> = radarLoadedLive

    fun getMapTheme(): LiveData<MapTheme> = mapTypeLive

    fun getMessage(): LiveData<Int> = loadingState

    val preferences2: SettingsStore get() = prefs

    fun getProduct(): LiveData<RadarProduct> = radarTypeLive

    fun getRadarEntities(): LiveData<List<RadarEntity>> = repository.getRangeFiles()

    fun getRadarImageLive(): LiveData<RadarFrame2> = radarImageLive

    val repository2: RadarRepository get() = repository

    /**
     * Emits the radar-frames preference that refreshRadar flips.
     */
    fun getLocationChipState(): LiveData<Boolean> = radarFramesLive

    fun getMarkers(): LiveData<List<UserLocation>> = userStoreDatabase.bookmarkDao().getAll()

    fun isUserLocationShown(): Boolean = refreshing

    /**
     * Initial settings load and staleness check; refreshIfStale joins it so it never runs before
     * the cached fields are filled.
     */
    private val loadJob: Job

    init {
        // Null keeps the index source from showing anything before the list has items.
        frameIndexLive.value = null
        // Any index change shows that entry of the current list; out-of-range entries and entries
        // without an image are logged and skipped by showFrameAt.
        frameMediator.addSource(frameIndexLive) { frameIndex -> showFrameAt(repository.getRangeFiles().value, frameIndex) }
        // Each non-empty list resets the index to 0, so a fresh download starts at the first
        // frame.
        frameMediator.addSource(repository.getRangeFiles()) {
            if (!it.isNullOrEmpty()) {
                frameIndexLive.value = 0
                showFrameAt(it, frameIndexLive.value)
            }
        }
        // Without an active observer the mediator would not listen to its sources.
        frameMediator.observeForever(frameObserver)
        // Settings are read before the staleness check so that a reload uses the stored product
        // type, frame count and frame size.
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            loadSettings()
            refreshWhenStale()
        }
    }

    /**
     * A null list or null index is a silent no-op.
     */
    private fun showFrameAt(items: List<RadarEntity>?, index: Int?) {
        if (items == null || index == null) return
        if (items.size <= index) {
            Logger.log("Current frame index out of range")
            return
        } else if (items[index].imagePath == null) {
            Logger.log("No radarImage for radar frame: %s", items[index].label)
            return
        }
        showRadarFrame(items[index])
    }

    /**
     * Decoding runs on IO, and the result reaches observers through radarImageLive via postValue.
     */
    private fun showRadarFrame(item: RadarEntity) {
        if (item.imagePath == null) {
            Logger.log("RadarFrameData imagePath null")
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val imageFile = ImageCache.getFileFromUri(item.imagePath!!)
            if (!imageFile.exists()) {
                Logger.log("File does not exist: ${imageFile.absoluteFile}")
                return@launch
            }

            // A file that exists but fails to decode drops the whole frame.
            val radarImage: Bitmap? = BitmapFactory.decodeFile(imageFile.absolutePath)
            if (radarImage == null) {
                Logger.log("Failed to load radarImage: ${imageFile.absoluteFile}")
                return@launch
            }

            // Lightning is optional: any failure leaves it null and the radar image is still
            // posted.
            var lightningImage: Bitmap? = null
            if (lightningEnabled && item.lightningPath != null) {
                val lightningFile = ImageCache.getFileFromUri(item.lightningPath!!)
                if (lightningFile.exists()) {
                    // Mutable so invertColors can change the pixels in place.
                    val options = BitmapFactory.Options().apply { inMutable = true }
                    lightningImage = BitmapFactory.decodeFile(lightningFile.absolutePath, options)
                    if (lightningImage == null) {
                        Logger.log("Failed to load lightning image: ${lightningFile.absoluteFile}")
                    } else if (isMapDark()) {
                        BitmapUtils.invertColors(lightningImage)
                    }
                } else {
                    Logger.log("File does not exist: ${lightningFile.absoluteFile}")
                }
            }
            radarImageLive.postValue(RadarFrame2(item.timestamp!!, radarImage, lightningImage))
        }
    }

    /**
     * Steps backward and wraps: with frameCount 4, index 0 gives 3 and index 2 gives 1. Returns
     * null when no index is set.
     */
    private fun previousFrameIndex(): Int? {
        val currentValue: Int = frameIndexLive.value ?: return null
        return if (currentValue - 1 >= 0) currentValue - 1 else frameCount - 1
    }

    private fun ignoreFrame(data: RadarEntity) {
        // no-op to enable observation
    }

    /**
     * Each value is cached in a field for use on background threads and posted for observers;
     * postValue is needed because this runs on IO.
     */
    private suspend fun loadSettings() {
        radarFramesLive.postValue(prefs.getRadarFramesEnabled())

        frameCount = prefs.getFrameCount()
        frameIndexMaxLive.postValue(frameCount)

        frameSize = prefs.getFrameSize()
        frameCountLive.postValue(frameSize)

        frameLimit = prefs.getFrameLimit()
        frameLimitLive.postValue(frameLimit)

        frameLimitScaled = frameLimit * 3

        productType = RadarProduct.findByCode(prefs.getProductType())
        radarTypeLive.postValue(productType)

        // An unknown stored key falls back to the dark theme.
        mapType = MapTheme.findByKey(prefs.getMapType()) ?: MapTheme.MAP_DARK
        mapTypeLive.postValue(mapType)

        lightningEnabled = prefs.getLightningEnabled()
        lightningLive.postValue(lightningEnabled)
    }

    private suspend fun refreshWhenStale() {
        if (!isWithinRefreshWindow()) {
            reloadRadarData()
        }
    }

    /**
     * toMinutes truncates, so 9 min 59 s counts as 9 and is inside the window, while exactly 10
     * min is outside it.
     */
    private suspend fun isWithinRefreshWindow(): Boolean {
        val currentMillis = System.currentTimeMillis()
        val lastRefreshMillis = prefs.getLastRefreshTime()
        val inWindow = TimeUnit.MILLISECONDS.toMinutes(currentMillis - lastRefreshMillis) < 10
        return inWindow
    }

    /**
     * FOLLOW_THEME depends on setSystemDark; until that is called it reads as light.
     */
    private fun isMapDark() = when (mapType) {
        MapTheme.MAP_LIGHT -> false
        MapTheme.MAP_DARK -> true
        MapTheme.FOLLOW_THEME -> systemDarkMode
    }

    /**
     * The lock covers only the flag check, so the repository call runs unlocked and a second call
     * made meanwhile returns at once without requesting.
     */
    private fun loadRadarMetadata(productType: RadarProduct) {
        viewModelScope.launch(Dispatchers.IO) {
            synchronized(this@RadarViewModel) {
                if (radarLoading) return@launch
                radarLoading = true
            }

            try {
                val loaded = repository.refreshRadar(productType, frameCount, frameSize)
                radarLoadedLive.postValue(loaded)
            } catch (error: Exception) {
                // Failure is reported 300 ms later and always as false.
                delay(300)
                Logger.log("Failed to load radar metadata: ${error.message}")
                radarLoadedLive.postValue(false)
            }
            // Cleared after both the success and the failure path so the next reload can proceed.
            synchronized(this@RadarViewModel) { radarLoading = false }
        }
    }

    /**
     * Any earlier animation job is cancelled first, so at most one loop runs.
     */
    private fun startAnimation() {
        animationJob?.cancel()
        animationRunning = true
        animationJob = viewModelScope.launch(Dispatchers.IO) {
            // The index is only set once the list has items, so starting before then ends at once.
            if (frameIndexLive.value == null) {
                Logger.log("Cannot start animation, currentFrameIndex.value is null")
                animationRunning = false
                return@launch
            }

            animationStateLive.postValue(true)
            // Runs until the job is cancelled; delay is where the cancellation takes effect.
            while (true) {
                previousFrameIndex()?.let { newIndex ->
                    frameIndexLive.postValue(newIndex)
                    // The size check guards against a list shorter than frameCount.
                    repository.getRangeFiles().value.orEmpty().let {
                        if (it.size > newIndex) showRadarFrame(it[newIndex])
                    }

                    // Frame 0 is held three times longer, marking the end of each backward pass.
                    if (newIndex == 0) delay(frameLimitScaled.toLong())
                    else delay(frameLimit.toLong())
                }
            }
        }
    }

    /**
     * Also called by every reload and by setCurrentFrame, so picking a frame by hand or refreshing
     * halts playback.
     */
    fun stopAnimation() {
        animationJob?.cancel()
        animationRunning = false
        animationStateLive.postValue(false)
    }

    fun toggleAnimation() {
        if (animationRunning) stopAnimation()
        else startAnimation()
    }

    fun toggleLightning() {
        viewModelScope.launch(Dispatchers.IO) {
            val newValue = !prefs.getLightningEnabled()
            prefs.setLightningEnabled(newValue)
            lightningEnabled = newValue
            lightningLive.postValue(newValue)
        }
    }

    /**
     * A null value counts as false, so the first call sets true; it sets value directly and so
     * must run on the main thread.
     */
    fun toggleLegend() {
        if (autoPlayLive.value != null) {
            autoPlayLive.value = !autoPlayLive.value!!
        } else {
            autoPlayLive.value = true
        }
    }

    /**
     * Flips the stored radar-frames flag and posts the new value.
     */
    fun refreshRadar() {
        viewModelScope.launch(Dispatchers.IO) {
            val newValue = !prefs.getRadarFramesEnabled()
            prefs.setRadarFramesEnabled(newValue)
            radarFramesLive.postValue(newValue)
        }
    }

    /**
     * Uses the cached productType, so callers must update it first, as setProductType does.
     */
    fun reloadRadarData() {
        stopAnimation()
        loadRadarMetadata(productType)
    }

    /**
     * Must run on the main thread because it sets value; the mediator then shows the chosen frame.
     */
    fun setCurrentFrame(index: Int) {
        stopAnimation()
        frameIndexLive.value = index
    }

    /**
     * Truncated minutes must exceed 10, so this acts only from 11 minutes after creation; it then
     * waits for loadJob before checking the last refresh time.
     */
    fun refreshIfStale() {
        val currentTimeMillis = System.currentTimeMillis()
        val millis = currentTimeMillis - createdAtMillis
        val elapsed = TimeUnit.MILLISECONDS.toMinutes(millis)

        if (elapsed > 10) {
            viewModelScope.launch(Dispatchers.IO) {
                loadJob.join()
                refreshWhenStale()
            }
        }
    }

    /**
     * Removing the observer deactivates the mediator, which detaches it from the repository's
     * LiveData.
     */
    override fun onCleared() {
        super.onCleared()
        frameMediator.removeObserver(frameObserver)
    }

    fun setUserLocationShown(value: Boolean) {
        refreshing = value
    }

    fun setCameraPosition(selectedLocation: CameraState?) {
        this.selectedLocation = selectedLocation
    }

    fun clearAutoPlay() {
        autoPlayLive.value = false
    }

    fun setSystemDark(value: Boolean) {
        systemDarkMode = value
    }

    /**
     * Sets the frame count used for requests and for the animation's wrap-around, then reloads.
     */
    fun selectFrameIndex(index: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            frameCount = index
            prefs.setFrameCount(index)
            frameIndexMaxLive.postValue(index)
            reloadRadarData()
        }
    }

    /**
     * Sets the animation delay and its threefold pause together; no reload follows.
     */
    fun setFrameCount(count: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            frameLimit = count
            frameLimitScaled = count * 3
            prefs.setFrameLimit(count)
            frameLimitLive.postValue(count)
        }
    }

    /**
     * Sets the frame size sent to refreshRadar, then reloads.
     */
    fun setFrameLimit(limit: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            frameSize = limit
            prefs.setFrameSize(limit)
            frameCountLive.postValue(limit)
            reloadRadarData()
        }
    }

    /**
     * Frames decoded later use the new theme for lightning inversion; the frame already shown is
     * not decoded again.
     */
    fun setMapType(newMapType: MapTheme) {
        viewModelScope.launch(Dispatchers.IO) {
            mapType = newMapType
            prefs.setMapType(newMapType.key)
            mapTypeLive.postValue(newMapType)
        }
    }

    /**
     * The field is set before reloadRadarData so the reload requests the new product.
     */
    fun setProductType(newProductType: RadarProduct) {
        viewModelScope.launch(Dispatchers.IO) {
            productType = newProductType
            prefs.setProductType(newProductType.code)
            radarTypeLive.postValue(productType)
            reloadRadarData()
        }
    }
}
