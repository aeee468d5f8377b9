/*
 * Drives the home screen by reading settings and remote config on background coroutines and
 * exposing the results as LiveData signals for the screen to observe. Startup depends on the
 * stored open count: a first launch posts background-location info and, after 15 seconds, a
 * consent request; later launches restore the saved version state, poll the location banner, start
 * the rater and request consent at once. uiState merges adsResult and tabSelection into a
 * BannerData, and uiStateReady is true when both of its flags are set. A tab chosen before
 * setupComplete reports online is held in pendingTab and replayed by handleOnline.
 */
package app.widget.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.ads.BannerData
import app.ads.ConsentManager
import app.ads.SdkInitializer
import app.config.AppUtils
import app.config.LocationUtils2
import app.config.SingleEventLiveData
import app.calbevex.FragmentType
import app.settings.SettingsStore
import app.model.UserMessage
import app.remoteconfig.RemoteConfig
import app.ui.BaseActivity
import app.rating.Rater
import eu.lansario.weather.LansarioApplication
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import eu.lansario.weather.service.WarnDownloadService
import app.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.topics.TopicKeys
import app.topics.TopicSubscriber
import java.util.concurrent.TimeUnit

class HomeViewModel(
    val application: Application,
    val prefs: SettingsStore,
    db: RuntimeDatabase,
    val analytics: AnalyticsTracker,
    private val consentManager: ConsentManager,
    private val mobileAds: SdkInitializer
) : ViewModel() {

    /**
     * LiveData map only observes its source while it has an active observer, so handleOnline's
     * side effects (isLoaded, flushing the pending tab) run only while something observes
     * onlineState.
     */
    val onlineState = LansarioApplication.instance.setupComplete.map(::handleOnline)

    val backgroundLocationInfoSignal = SingleEventLiveData<Any?>()
    val rateDialogSignal = SingleEventLiveData<Any?>()
    val selectedIndexSignal = SingleEventLiveData<Int>()
    val adSignal = SingleEventLiveData<FragmentType>()
    val updateDialogSignal = SingleEventLiveData<Boolean>()
    val errorSignal = SingleEventLiveData<UserMessage>()
    val errorMessage = SingleEventLiveData<Int>()
    val tabSelection = MutableLiveData<Boolean>()
    val consentRequestSignal = SingleEventLiveData<Any?>()
    val locationBannerVisible = MutableLiveData<Boolean>()
    /**
     * Fed by loadAdsResult and refreshAdVisibility, and observed by uiState through
     * updateAdsState.
     */
    val adsResult = MediatorLiveData<AdsResult>()
    /**
     * Emits the size of the settings list each time that query's result changes.
     */
    val itemCount = db.settingsDao().all.map(::countItems)

    /**
     * Both updaters copy the current value, so it must hold a value before either source fires.
     */
    private val uiState = MediatorLiveData<BannerData>()

    // A new mapping is created on every access.
    val uiStateReady: LiveData<Boolean>
        get() = uiState.map(::isFullyLoaded)

    /**
     * Set only by handleOnline; applyPendingTab uses it to choose between announcing a tab now or
     * deferring it.
     */
    var isLoaded: Boolean = false
        private set
    var isConfigured: Boolean = false
    var isShown: Boolean = false
    /**
     * Holds the ordinal stored by selectTab until flushPendingTab passes it back to
     * applyPendingTab.
     */
    private var pendingTab: Int? = null

    /**
     * Assigned only by initRater, which runs only when the open count is not zero, so pauseRater,
     * resumeRater and disposeRater need that path to have run first.
     */
    private lateinit var rater: Rater

    init {
        // Set before addSource so updateAdsState and updateDaylightFlag never copy a null value.
        uiState.value = BannerData(false, false)
        uiState.addSource(adsResult, ::updateAdsState)
        uiState.addSource(tabSelection, ::updateDaylightFlag)
        loadInitialData()
    }


    fun hideLocationBanner() {
        viewModelScope.launch(Dispatchers.Default) {
            locationBannerVisible.postValue(false)
        }
    }

    /**
     * The ordinal goes back through FragmentType.fromIndex. Because applyPendingTab only launches
     * a coroutine, pendingTab is cleared before that coroutine runs.
     */
    fun flushPendingTab() {
        pendingTab?.let {
            applyPendingTab(it)
            pendingTab = null
        }
    }

    fun pauseRater() {
        viewModelScope.launch(Dispatchers.Default) {
            rater.pause()
        }
    }

    fun resumeRater() {
        viewModelScope.launch(Dispatchers.Default) {
            rater.resume()
        }
    }

    fun disposeRater() {
        viewModelScope.launch(Dispatchers.Default) {
            rater.dispose()
        }
    }

    fun subscribeTopics() {
        subscribeAllTopics()
    }

    /**
     * A null rowId falls back to the tab saved in prefs, e.g. null with saved tab 2 gives
     * fromIndex(2). When loaded, the tab goes to adSignal and is logged as "fragment_selected"
     * with its name. Otherwise it is stored through selectTab and replayed once online.
     * isConfigured becomes true in both branches.
     */
    fun applyPendingTab(rowId: Int?) {
        viewModelScope.launch(Dispatchers.Default) {
            val pos = rowId?.let {
                FragmentType.fromIndex(it)
            } ?: FragmentType.fromIndex(prefs.getSavedTab())

            publishTab(pos)
            if (isLoaded) {
                adSignal.postValue(pos)
                val bundle = Bundle().apply {
                    putString("fragment", pos.name)
                }
                analytics.logEvent("fragment_selected", bundle)
            } else {
                selectTab(pos.ordinal)
            }
            isConfigured = true
        }
    }

    fun selectTab(ordinal: Int) {
        pendingTab = ordinal
        saveTabIndex(ordinal)
    }

    fun loadAdsState() {
        viewModelScope.launch(Dispatchers.Default) {
            loadAdsResult()
        }
    }

    /**
     * Posts the same value as loadAdsState but without the log line.
     */
    fun refreshAdVisibility() {
        viewModelScope.launch(Dispatchers.Default) {
            adsResult.postValue(AdsResult(canShowAds()))
        }
    }

    /**
     * Uses setValue, so it must run on the main thread. checkPromo reaches it from a
     * viewModelScope coroutine with no dispatcher, and such a coroutine runs on the main thread.
     */
    fun postErrorMessage(message: String, body: String?) {
        errorSignal.value = UserMessage(message, null, body)
    }

    private fun saveTabIndex(index: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            prefs.setSavedTab(index)
        }
    }

    private fun subscribeAllTopics() {
        TopicKeys.allTopics.forEach {
            TopicSubscriber.get(application).subscribe(it)
        }
    }

    /**
     * Only the main topic is toggled here; subscribeAllTopics covers the rest.
     */
    private fun setTopicSubscribed(enabled: Boolean) {
        if (enabled) {
            TopicSubscriber.get(application).subscribe(TopicKeys.mainTopic)
        } else {
            TopicSubscriber.get(application).unsubscribe(TopicKeys.mainTopic)
        }
    }

    private fun postConsentRequest() {
        consentRequestSignal.postValue(null)
    }

    private fun publishTab(fragmentType: FragmentType) {
        tabSelection.postValue(fragmentType.showInNavigation)
    }

    /**
     * The notice is shown unless the remote flag read from the notice key is true.
     */
    private fun showNotice(config: RemoteConfig) {
        val noticeHidden = application.getString(R.string.remote_config_notice_hidden_key)
        if (!config.getBoolean(noticeHidden)) {
            BaseActivity.showNotice(application)
        }
    }

    /**
     * Work is enqueued once when the last update is at least a day old; otherwise it is enqueued
     * only if the force-update setting is set.
     */
    private suspend fun scheduleWarnings(settings: SettingsStore) {
        if (isOlderThanOneDay(settings)) {
            WarnDownloadService.enqueueWork(application)
            return
        }

        if (settings.getWarningsForceUpdate()) {
            WarnDownloadService.enqueueWork(application)
        }
    }

    /**
     * Shown once per remote timestamp: remote 200 with saved 100 shows the message and saves 200,
     * and the next check finds 200 > 200 false. A missing title returns before saving, so the
     * message is tried again on a later run.
     */
    private suspend fun checkPromo(config: RemoteConfig) {
        val promoTimeKey = application.getString(R.string.remote_config_promo_key)
        val timeStamp = config.getLong(promoTimeKey)
        val saved = prefs.getPromoShownTimestamp()

        if (timeStamp > saved) {
            val titleKey = application.getString(R.string.remote_config_promo_title_key)
            val title = config.getString(titleKey) ?: return

            val bodyKey = application.getString(R.string.remote_config_promo_message_key)
            val body = config.getString(bodyKey)

            postErrorMessage(title, body)
            prefs.setPromoShownTimestamp(timeStamp)
        }
    }

    private fun readVersionWindow(config: RemoteConfig) {
        val begin = config.getLong(application.getString(R.string.remote_config_begin_key))
        val finish = config.getLong(application.getString(R.string.remote_config_end_key))
        postUpdateDialog(begin, finish)
    }

    /**
     * With begin 10 and finish 20, version 5 posts true, version 15 posts false, and version 20 or
     * higher posts nothing.
     */
    private fun postUpdateDialog(begin: Long, finish: Long) {
        val now = AppUtils.getVersionCode().toLong()
        when {
            now < begin -> updateDialogSignal.postValue(true)
            now < finish -> updateDialogSignal.postValue(false)
        }
    }

    /**
     * Ads need both the stored consent and the remote show-ads flag.
     */
    private suspend fun canShowAds(): Boolean {
        val consentGiven = consentManager.checkConsent()
        val config = RemoteConfig.get()
        val adsKey = application.getString(R.string.remote_config_show_ads_key)
        return config.getBoolean(adsKey) && consentGiven
    }

    private suspend fun loadAdsResult() {
        val result = canShowAds()
        adsResult.postValue(AdsResult(result))
        Logger.info("Show ads: $result")
    }

    private fun isFullyLoaded(data: BannerData): Boolean {
        return data.adsEnabled && data.fragmentWithAd
    }

    private fun handleOnline(isOnline: Boolean): Boolean {
        if (isOnline) {
            isLoaded = true
            flushPendingTab()
        }
        return isOnline
    }

    /**
     * Replaces only the ads flag and keeps the tab flag from the current value.
     */
    private fun updateAdsState(result: AdsResult) {
        val data = uiState.value
        uiState.value = data?.copy(adsEnabled = result.adsEnabled)
    }

    private fun updateDaylightFlag(status: Boolean) {
        val data = uiState.value
        uiState.value = data?.copy(fragmentWithAd = status)
    }

    private fun countItems(entries: List<*>): Int {
        return entries.size
    }

    /**
     * The open count is read before incrementVisits, so zero marks the first launch. On that path
     * the 15-second delay also holds back the visit count, topic setup, remote config and ads.
     */
    private fun loadInitialData() {
        viewModelScope.launch(Dispatchers.Default) {
            // A visit count of zero means the first launch.
            if (prefs.getAppOpenCount() == 0) {
                postBackgroundLocationInfo()
                withContext(Dispatchers.Default) {
                    delay(15000L)
                    postConsentRequest()
                }
            } else {
                loadSavedTab()
                pollLocationBanner()
                initRater()
                postConsentRequest()
            }

            // incrementVisits launches its own coroutine, so the following steps do not wait for
            // the new count to be saved.
            incrementVisits()
            applyTabVisibility(prefs)
            fetchRemoteConfig()
            initMobileAds(application)
            loadAdsState()
        }
    }

    private suspend fun initMobileAds(application: Application) {
        if (!consentManager.checkConsent()) return
        mobileAds.initializeSdks(application)
    }

    private fun incrementVisits() {
        viewModelScope.launch(Dispatchers.Default) {
            val count = prefs.getAppOpenCount()
            prefs.setAppOpenCount(count + 1)
        }
    }

    private fun postBackgroundLocationInfo() {
        backgroundLocationInfoSignal.postValue(null)
    }

    private fun initRater() {
        rater = Rater(application).apply {
            start()
        }

        if (rater.shouldShowPrompt()) {
            rateDialogSignal.postValue(null)
        }
    }

    /**
     * The count is read after a one-second delay, so it may already include this visit. With every
     * = 3, counts 3, 6 and 9 raise the banner.
     */
    private fun pollLocationBanner() {
        viewModelScope.launch(Dispatchers.Default) {
            delay(1000L)
            // With fine location granted, the banner is never raised here.
            if (LocationUtils2.hasFineLocationPermission(application)) {
                return@launch
            }

            // Raise the flag on every n-th visit.
            val count = prefs.getAppOpenCount()
            val every = application.resources.getInteger(R.integer.ad_count_every_ads)
            if (count % every == 0) {
                locationBannerVisible.postValue(true)
            }
        }
    }

    /**
     * The callback receives a success flag that handleConfigResult checks before reading any
     * values.
     */
    private fun fetchRemoteConfig() {
        val config = RemoteConfig.get()
        Logger.info("FirebaseRemoteConfig setDefaultsAsync()")
        config.setDefaultsAsync(R.xml.remote_config_defaults) {
            handleConfigResult(config, it)
        }
    }

    /**
     * On failure no notice, update dialog or promo is produced. The promo check is launched
     * separately because checkPromo suspends on prefs.
     */
    private fun handleConfigResult(
        config: RemoteConfig, success: Boolean
    ) {
        if (!success) return

        showNotice(config)
        readVersionWindow(config)
        viewModelScope.launch {
            checkPromo(config)
        }
    }

    /**
     * Reads the warning-notification setting, sets the main topic subscription to match, and
     * schedules warnings only when the setting is on.
     */
    private suspend fun applyTabVisibility(settings: SettingsStore) {
        val enabled = settings.getWarningNotifications()
        setTopicSubscribed(enabled)
        if (!enabled) return
        scheduleWarnings(prefs)
    }

    /**
     * An update 36 hours ago gives toDays = 1, which is true; 23 hours gives 0, which is false.
     */
    private suspend fun isOlderThanOneDay(settings: SettingsStore): Boolean {
        val now = System.currentTimeMillis()
        val lastUpdate = settings.getWarningsUpdateTime()
        val age = now - lastUpdate
        return TimeUnit.MILLISECONDS.toDays(age) >= 1
    }

    /**
     * Saved 41 with current 42 posts 41 and stores 42. With nothing saved, the current version is
     * posted. An equal version posts nothing.
     */
    private suspend fun loadSavedTab() {
        val saved = prefs.getLastVersionCode()
        val version = AppUtils.getVersionCode()

        if (saved == version) {
            return
        }

        selectedIndexSignal.postValue(saved ?: version)
        prefs.setLastVersionCode(version)
    }
}
