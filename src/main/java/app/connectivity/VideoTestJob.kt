/*
 * Runs one video playback measurement as a job. runTest picks a weighted-random config item and
 * builds an ExoPlayerVideoTest together with the platform-specific URL getters. It then resolves a
 * playable resource, starts playback with its helper threads and timeouts, and blocks on
 * finishedLatch. Player callbacks arrive through the anonymous videoPlayerListener, which forwards
 * position updates as progress events and, on finish, copies the measurement into videoResult and
 * opens the latch; onStopJob can open the latch early. Whichever path reaches the end first sends
 * the result once, guarded by resultSent: a VideoResultEvent, or a failure plus an empty result
 * when no measurement arrived.
 */
package app.connectivity

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlayer
import java.io.IOException
import java.util.Locale
import java.util.Objects
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException

/**
 * The constructor only stores its dependencies; every test object is built per run inside runTest.
 * The latch counts down once and stays open, so a second runTest on the same instance would not
 * wait for its playback.
 */
class VideoTestJob(
    val testFactory: VideoTestFactory,
    val resultMapper: VideoMeasurementResultMapper,
    val dateTimeRepository: DateTimeRepository,
    val sharedJobDataRepository: SharedJobDataRepository,
    jobIdFactory: JobIdFactory,
    val deviceSdk: BuildInfo,
    val exoPlayerSettings: ExoPlayerSettings?,
    val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    val videoListenerFactory: VideoListenerFactory,
    val eventListenerFactory: EventListenerFactory,
    val httpDataSourceFactoryProvider: HttpDataSourceFactoryProvider,
    val remoteUrlResponseMapper: RemoteUrlResponseMapper,
    val liveVideoCheckerFactory: LiveVideoCheckerFactory,
    val sdkCredentials: SdkCredentials?,
    val dependenciesChecker: DependenciesChecker,
    val dependencyVersion: DependencyVersionResolver,
    val networkDetector: NetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    eventRecorder: EventReporter,
    continuousNetworkDetector: ContinuousNetworkDetector,
    connectionRepository: ConnectionRepository,
) : JobBase(
    jobIdFactory = jobIdFactory,
    eventRecorder = eventRecorder,
    dateTimeRepository = dateTimeRepository,
    continuousNetworkDetector = continuousNetworkDetector,
    serviceStateDetector = serviceStateDetector,
    connectionRepository = connectionRepository
), VideoTest.Listener, PlayerEventListener {

    /**
     * Holds the session built by runTest. sendResult reads it to detach callbacks and progress
     * updates read it for the session id; onStopJob uses it to stop playback.
     */
    var currentTest: VideoTestSession? = null
    /**
     * Set only by onVideoFinished. A null value when sendResult runs means no measurement
     * completed, which selects the failure path.
     */
    var videoResult: VideoMeasurementResult? = null

    /**
     * Receives playback callbacks from the session's VideoTest. runTest installs it as the test's
     * callback and sendResult removes it again. Most events are only logged; finish, error and
     * position updates change job state.
     */
    val videoPlayerListener: VideoPlayerListener = object : VideoPlayerListener {
        override fun onPlayerPreparing() {
            Logger.debug(logTag, "onPlayerPreparing")
        }

        override fun onPlayerReady() {
            Logger.debug(logTag, "onPlayerReady")
        }

        override fun onVideoStartBuffering() {
            Logger.debug(logTag, "onVideoStartBuffering")
        }

        override fun onVideoStopBuffering() {
            Logger.debug(logTag, "onVideoStopBuffering")
        }

        override fun onIntentionalInterrupt() {
            Logger.debug(logTag, "onIntentionalInterrupt")
        }

        override fun onVideoStarted() {
            Logger.debug(logTag, "onVideoStarted")
        }

        override fun onVideoGettingInformation() {
            Logger.debug(logTag, "onVideoGettingInformation")
        }

        // Copies each measurement field into a fresh result and then opens finishedLatch. The
        // result must be stored before countDown, because the thread waiting in runTest goes on to
        // sendResult, which reads videoResult as soon as the latch opens.
        override fun onVideoFinished(videoMeasurementInfo: VideoMeasurementInfo) {
            val result = VideoMeasurementResult()
            result.testDuration = videoMeasurementInfo.testDuration
            result.timeToFirstFrame = videoMeasurementInfo.timeToFirstFrame
            result.initialBufferingTime = videoMeasurementInfo.initialBufferingTime
            result.trafficEvents = videoMeasurementInfo.trafficEvents
            result.bufferingUpdatesEvents = videoMeasurementInfo.bufferingUpdatesEvents
            result.isLive = videoMeasurementInfo.isLive
            result.bufferingCount = videoMeasurementInfo.bufferingCount
            result.bufferingTime = videoMeasurementInfo.bufferingTime
            result.seekingCount = videoMeasurementInfo.seekingCount
            result.seekingTime = videoMeasurementInfo.seekingTime
            result.platform = videoMeasurementInfo.platform
            result.resource = videoMeasurementInfo.resource
            result.`interface` = videoMeasurementInfo.`interface`
            result.ip = videoMeasurementInfo.ip
            result.host = videoMeasurementInfo.host
            result.videoDuration = videoMeasurementInfo.videoDuration
            result.estimatedBandwidth = videoMeasurementInfo.estimatedBandwidth
            result.mime = videoMeasurementInfo.mime
            result.videoHeight = videoMeasurementInfo.videoHeight
            result.videoWidth = videoMeasurementInfo.videoWidth
            result.codec = videoMeasurementInfo.codec
            result.videoBitrate = videoMeasurementInfo.videoBitrate
            result.videoFrameRate = videoMeasurementInfo.videoFrameRate
            result.screenInfo = videoMeasurementInfo.screenInfo
            result.isCompleted = videoMeasurementInfo.isCompleted
            // Quality stats are optional. When they are absent, the six fields taken from them
            // keep whatever VideoMeasurementResult holds by default.
            val qualityStats: PlaybackQualityStats? = videoMeasurementInfo.qualityStats
            if (qualityStats != null) {
                result.startupTime = qualityStats.startupTime
                result.averageBitrate = qualityStats.averageBitrate
                result.rebufferingTime = qualityStats.rebufferingTime
                result.bitrateSwitches = qualityStats.bitrateSwitches
                result.stallCount = qualityStats.stallCount
                result.droppedFrames = qualityStats.droppedFrames
            }
            result.resolutionChanges = videoMeasurementInfo.resolutionChanges
            result.bytesReceived = videoMeasurementInfo.bytesReceived
            result.isAdaptive = videoMeasurementInfo.isAdaptive
            result.requestedQuality = videoMeasurementInfo.requestedQuality
            videoResult = result
            Logger.debug(logTag, "onVideoFinished")
            Logger.info(logTag, "result: $videoResult")
            finishedLatch.countDown()
        }

        // Keeps only the latest error text, replacing the initial "unknown". sendResult reports it
        // only when no result was produced.
        override fun onVideoError(error: String) {
            Logger.error(logTag, "onVideoError: $error")
            lastError = error
        }

        override fun onCustomEvent(customEvent: CustomEvent) {
            Logger.debug(logTag, "onCustomEvent: $customEvent")
        }

        // Turns each position update into a VideoProgressEvent for the job callback. Updates are
        // dropped while the job is not running or when no callback is registered.
        override fun onVideoCurrentPositionUpdate(currentPosition: Long) {
            Logger.debug(logTag, "onVideoCurrentPositionUpdate: $currentPosition")
            if (!isRunning) return
            val testInfo: ActiveTestInfo? = jobCallback
            if (testInfo != null) {
                val testType: String = this@VideoTestJob.testType
                val elapsedTime = this@VideoTestJob.elapsedTime
                val testId = this@VideoTestJob.jobId
                val testName = jobName
                val testToken = this@VideoTestJob.testId
                val now = System.currentTimeMillis()
                // Uses 0 as the session id while no session exists.
                val sessionId: Long = currentTest?.sessionId ?: 0L
                val progressEvent = VideoProgressEvent(
                    elapsedTime,
                    testId,
                    testName,
                    "VIDEO",
                    testToken,
                    now,
                    currentPosition,
                    sessionId
                )
                testInfo.onJobProgress(testType, progressEvent)
            }
        }
    }

    /**
     * Single-count latch that runTest waits on after starting playback. onVideoFinished or
     * onStopJob opens it, and further countDown calls on an open latch have no effect.
     */
    val finishedLatch: CountDownLatch = CountDownLatch(1)
    /**
     * Error text passed to onJobFailed when no result exists. It stays "unknown" if onVideoError
     * was never called.
     */
    var lastError: String = "unknown"

    /**
     * Makes sendResult run once, even though onStopJob, the no-item branch and the end of runTest
     * all try to send. compareAndSet lets only the first caller through.
     */
    private val resultSent = AtomicBoolean(false)

    override val testType: String
        get() = "VIDEO"

    override val logTag: String
        get() = "VideoJob"

    /**
     * Detaches this job from the test first so late player callbacks no longer reach it. Without a
     * measurement, it reports failure with lastError and sends an empty result under the current
     * job id and name. Otherwise it maps the result to a VideoResultEvent, stores host and IP in
     * the shared job data, and hands the event to the job callback.
     */
    fun sendResult() {
        currentTest?.videoTest?.callback = null
        currentTest?.videoTest?.listener = null
        val lVideoResult = videoResult
        if (lVideoResult == null) {
            Logger.error(logTag, "Video result on finish is null")
            val pJobId = jobId
            val pName = jobName
            jobCallback?.onJobFailed(testType, lastError)
            super.sendEmptyResult(pJobId, pName)
            return
        }
        val elapsedTime = this.elapsedTime
        val jobId = this.jobId
        val jobName = this.jobName
        val testToken = this.testId
        val now = System.currentTimeMillis()
        val testType = this.testType
        // Two timing fields are scaled by 1000 before sending: a startupTime of 1.5 becomes 1500.0
        // and a rebufferingTime of 0.25 becomes 250.0. The ExoPlayer, DASH and HLS availability
        // and version values are read from the checkers at send time, not from the measurement.
        val videoResultEvent = VideoResultEvent(
            elapsedTime,
            jobId,
            jobName,
            testType,
            testToken,
            now,
            lVideoResult.timeToFirstFrame,
            lVideoResult.initialBufferingTime,
            lVideoResult.bufferingTime,
            lVideoResult.bufferingCount,
            lVideoResult.seekingTime,
            lVideoResult.seekingCount,
            testLabel(),
            lVideoResult.trafficEvents,
            lVideoResult.platform,
            lVideoResult.`interface`,
            lVideoResult.resource,
            lVideoResult.testDuration,
            lVideoResult.isLive,
            lVideoResult.requestedQuality,
            lVideoResult.isAdaptive,
            lVideoResult.host,
            lVideoResult.ip,
            lVideoResult.videoDuration,
            lVideoResult.estimatedBandwidth,
            lVideoResult.mime,
            lVideoResult.videoWidth,
            lVideoResult.videoHeight,
            lVideoResult.codec,
            lVideoResult.videoBitrate,
            lVideoResult.videoFrameRate,
            lVideoResult.startupTime * 1000.0,
            lVideoResult.averageBitrate,
            1000.0 * lVideoResult.rebufferingTime,
            lVideoResult.bitrateSwitches,
            lVideoResult.stallCount,
            lVideoResult.droppedFrames,
            lVideoResult.bufferingUpdatesEvents,
            lVideoResult.resolutionChanges,
            lVideoResult.bytesReceived,
            lVideoResult.screenInfo,
            dependencyVersion.versionOf(Dependency.EXOPLAYER),
            dependenciesChecker.isAvailable(Dependency.EXOPLAYER_DASH),
            exoPlayerVersionChecker.dashVersion(),
            dependenciesChecker.isAvailable(Dependency.EXOPLAYER_HLS),
            exoPlayerVersionChecker.hlsVersion(),
            lVideoResult.isCompleted
        )
        // Host and IP are saved under this job's id before the result callback runs.
        sharedJobDataRepository.saveHost(this.jobId, lVideoResult.host)
        sharedJobDataRepository.saveIp(this.jobId, lVideoResult.ip)
        jobCallback?.onJobResult(testType, videoResultEvent)
    }

    /**
     * Forwards the exception to the event recorder at this job's diagnostic level.
     */
    override fun onError(exception: Exception) {
        Objects.toString(exception)
        eventRecorder.reportError(exception, diagnosticLevel)
    }

    override fun onFirstFrame() {
        recordFirstFrame()
    }

    override fun onPlayerCreated(player: ExoPlayer) {
        Logger.debug(logTag, "onPlayerCreated() called with: player = $player")
        val isExoPlayer: Boolean = currentTest?.videoTest is ExoPlayerVideoTest
    }

    /**
     * Passes player events and their arguments to the recorder unchanged.
     */
    override fun onEventWithArgs(eventName: String, args: Array<KeyValue>?) {
        eventRecorder.reportEvent(eventName, args, diagnosticLevel)
    }

    /**
     * Stops playback and sends the result if nobody has yet. It then runs the base stop logic and
     * opens the latch so a runTest blocked in await returns. That runTest then finds resultSent
     * already set and does not send again.
     */
    override fun onStopJob(taskId: Long, taskName: String) {
        Logger.error(logTag, "[$taskName:$taskId] Stop job")
        currentTest?.videoTest?.stop()
        if (resultSent.compareAndSet(false, true)) sendResult()
        super.onStopJob(taskId, taskName)
        finishedLatch.countDown()
    }

    /**
     * Blocks the calling thread for the whole test. After the base call, it builds the player
     * test, chooses one config item and derives platform, URL format and getters from it. It then
     * resolves a playable resource and either reports an early error or starts playback. Finally
     * it waits on finishedLatch before finishing and sending.
     */
    @Throws(IOException::class, InterruptedException::class, JSONException::class)
    override fun runTest(
        taskId: Long,
        taskName: String,
        dataEndpoint: String,
        isManualExecution: Boolean
    ) {
        super.runTest(taskId, taskName, dataEndpoint, isManualExecution)
        val videoConfig: VideoConfig = jobConfig.testConfig.videoConfig
        val factory = testFactory
        val videoTest: VideoTest = ExoPlayerVideoTest(
            factory.context,
            networkDetector,
            deviceSdk,
            exoPlayerSettings,
            exoPlayerVersionChecker,
            videoListenerFactory,
            eventListenerFactory,
            httpDataSourceFactoryProvider,
            dateTimeRepository,
            factory.handlerThreadFactory,
            factory.threadFactory,
            factory.trafficStatsProvider
        )

        // Pick a config item at random, weighted by each item's probability out of 100
        val items: List<VideoConfigItem> = videoConfig.videoConfigItems
        // roll is in 1..100. With probabilities 30, 50 and 20, rolls 1–30 pick the first item,
        // 31–80 the second and 81–100 the third. If the probabilities add up to less than the
        // roll, or the list is empty, the loop ends with index -1.
        val roll = Random().nextInt(100) + 1
        val size = items.size
        var index = 0
        var cumulative = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            val probability = items[index].probability
            if (roll > cumulative && roll <= probability + cumulative) {
                break
            }
            cumulative += probability
            index++
        }
        // When no item is chosen, the test finishes and sends at once, without awaiting the latch.
        // Since videoResult is still null, this takes sendResult's failure path with lastError
        // still "unknown".
        if (index < 0) {
            super.onTestFinished(taskId, taskName)
            if (resultSent.compareAndSet(false, true)) sendResult()
            return
        }
        val item: VideoConfigItem = items[index]
        val testLength = videoConfig.testLength
        val quality = item.quality
        val resourceType = item.resourceType
        val ignoreResolutionProbability = item.ignoreScreenResolutionProbability
        val videoTestConfig = VideoTestConfig(
            item.probability,
            item.platform,
            item.resource,
            quality,
            testLength,
            videoConfig.globalTimeout,
            videoConfig.initialisationTimeout,
            videoConfig.bufferingTimeout,
            videoConfig.seekingTimeout,
            videoConfig.videoInfoRequestTimeout,
            videoConfig.useLoadControl,
            videoConfig.youtubeParserVersion,
            resourceType,
            ignoreResolutionProbability
        )

        // Names are matched by substring on the upper-cased name, and the first matching branch
        // wins. The order of these checks therefore decides names that contain more than one
        // platform name. Locale.US keeps upper-casing independent of the device locale.
        val platformName = item.platform.uppercase(Locale.US)
        val platform: VideoPlatform = when {
            platformName.contains(VideoPlatform.YOUTUBE.platformName) -> VideoPlatform.YOUTUBE
            platformName.contains(VideoPlatform.FACEBOOK.platformName) -> VideoPlatform.FACEBOOK
            platformName.contains(VideoPlatform.NETFLIX.platformName) -> VideoPlatform.NETFLIX
            platformName.contains(VideoPlatform.CLOUDFRONT.platformName) -> VideoPlatform.CLOUDFRONT
            platformName.contains(VideoPlatform.CLOUDFLARE.platformName) -> VideoPlatform.CLOUDFLARE
            platformName.contains(VideoPlatform.GOOGLECLOUD.platformName) -> VideoPlatform.GOOGLECLOUD
            platformName.contains(VideoPlatform.AKAMAI.platformName) -> VideoPlatform.AKAMAI
            platformName.contains(VideoPlatform.TWITCH.platformName) -> VideoPlatform.TWITCH
            else -> VideoPlatform.UNKNOWN
        }

        // Only YouTube, Facebook and Twitch get a format. A null here becomes an empty string
        // below, which skips both getters and plays item.resource as given.
        val urlFormat: String? = when (platform) {
            VideoPlatform.YOUTUBE -> videoConfig.youtubeUrlFormat
            VideoPlatform.FACEBOOK -> "https://www.facebook.com/facebook/videos/%s"
            VideoPlatform.TWITCH -> "%s"
            else -> null
        }

        val getterFactory = factory.resourceGetterFactory
        val resourceGetter: VideoResourceGetter? = when (platform) {
            VideoPlatform.YOUTUBE -> {
                val parserVersion = videoConfig.youtubeParserVersion
                val parserScript = videoConfig.youtubeParserScript
                Logger.debug(
                    "VideoResourceGetterFactory",
                    "getYoutubeParser() called with: youtubeParserVersion = [$parserVersion]"
                )
                // Parser choice and getter choice both depend on youtubeParserVersion. A value of
                // 4 gives the script parser with the V4 getter, 5 gives the default parser with
                // the V5 getter, and any other value gives the default parser with the base
                // getter.
                val parser: YoutubeParser = if (parserVersion != 4) YoutubeParser() else ScriptYoutubeParser(parserScript)
                val getterVersion = videoConfig.youtubeParserVersion
                val clientConfig = videoConfig.youtubeClientConfig
                val requestUrl = videoConfig.youtubeRequestUrl
                val clientVersion = videoConfig.youtubeClientVersion
                when (getterVersion) {
                    4 -> YoutubeResourceGetterV4(
                        getterFactory.networkDetector,
                        getterFactory.httpClient,
                        quality,
                        resourceType,
                        parser,
                        YoutubeClientInfo(clientVersion),
                        requestUrl,
                        getterFactory.errorReporter
                    )
                    5 -> YoutubeResourceGetterV5(
                        getterFactory.networkDetector,
                        getterFactory.httpClient,
                        quality,
                        resourceType,
                        parser,
                        clientConfig,
                        getterFactory.errorReporter
                    )
                    else -> YoutubeResourceGetter(
                        getterFactory.networkDetector,
                        getterFactory.httpClient,
                        quality,
                        resourceType,
                        parser,
                        getterFactory.errorReporter
                    )
                }
            }
            // The Facebook getter takes no resource type. Platforms other than YouTube and
            // Facebook get no resource getter.
            VideoPlatform.FACEBOOK -> FacebookResourceGetter(
                getterFactory.networkDetector,
                getterFactory.httpClient,
                quality,
                getterFactory.errorReporter
            )
            else -> null
        }

        val videoSource = VideoSource(platform, quality, item.resource)
        val remoteUrlEndpoint = videoConfig.remoteUrlEndpoint
        // A live checker is made only for Facebook, YouTube and Twitch and is handed to the remote
        // getter below.
        val liveVideoChecker: LiveVideoChecker? = when (videoSource.platform) {
            VideoPlatform.FACEBOOK -> FacebookLiveVideoChecker(
                liveVideoCheckerFactory.networkClient,
                liveVideoCheckerFactory.responseParser
            )
            VideoPlatform.YOUTUBE -> YoutubeLiveVideoChecker()
            VideoPlatform.TWITCH -> TwitchLiveVideoChecker()
            else -> null
        }

        // Only adaptive or live streams are resolved by the remote resource getter
        val remoteResourceGetter: RemoteResourceGetter? = when (videoSource.platform) {
            // Quality matching is a case-sensitive substring test. For example, "ADAPTIVE_HD" or
            // "LIVE" qualify, while "720P" does not and gets no remote getter.
            VideoPlatform.YOUTUBE, VideoPlatform.FACEBOOK, VideoPlatform.TWITCH -> {
                if (!videoSource.quality.contains("ADAPTIVE") && !videoSource.quality.contains("LIVE")) {
                    null
                } else {
                    RemoteResourceGetter(
                        getterFactory.networkDetector,
                        getterFactory.httpClient,
                        remoteUrlResponseMapper,
                        videoSource,
                        remoteUrlEndpoint,
                        liveVideoChecker,
                        sdkCredentials,
                        getterFactory.errorReporter
                    )
                }
            }
            else -> null
        }

        Logger.debug("TestFactory", "videoConfigItem: $item")
        Logger.debug("TestFactory", "videoTestConfig: $videoTestConfig")
        Logger.debug("TestFactory", "videoPlatform: $platform")
        Logger.debug("TestFactory", "urlFormat: $urlFormat")
        Logger.debug("TestFactory", "videoResourceGetter: " + resourceGetter?.javaClass?.simpleName)
        Logger.debug(
            "TestFactory",
            "remoteResourceGetter: " + (if (remoteResourceGetter != null) RemoteResourceGetter::class.java.simpleName else null)
        )
        // These settings must be on the test before the start steps below, which read testConfig
        // for the timeout values and the parser version.
        videoTest.testLength = testLength
        videoTest.testConfig = videoTestConfig
        // The order is minBufferMs, maxBufferMs, bufferForPlaybackMs,
        // bufferForPlaybackAfterRebufferMs.
        videoTest.loadControlBufferMs = intArrayOf(
            videoConfig.minBufferMs,
            videoConfig.maxBufferMs,
            videoConfig.bufferForPlaybackMs,
            videoConfig.bufferForPlaybackAfterRebufferMs
        )

        var playerSettings = videoConfig.playerSettings
        val ignoreResolution = playerSettings.ignoreDeviceScreenResolution
        // A probability in 0..100 overrides the configured ignoreDeviceScreenResolution with a
        // fresh roll of 1..100. A value of 0 always gives false, 100 always gives true, and 30
        // gives true for rolls 1–30. Any other value, such as -1, keeps the configured flag. copy
        // leaves the configured settings object itself unchanged.
        if (ignoreResolutionProbability >= 0 && ignoreResolutionProbability < 101) {
            val overrideIgnore: Boolean = Random().nextInt(100) + 1 <= ignoreResolutionProbability
            Logger.debug("TestFactory", "Override ignoreDeviceScreenResolution with $overrideIgnore")
            playerSettings = playerSettings.copy(ignoreDeviceScreenResolution = overrideIgnore)
        } else {
            Logger.debug("TestFactory", "IgnoreDeviceScreenResolution is $ignoreResolution")
        }
        videoTest.playerSettings = playerSettings
        videoTest.platform = platform
        videoTest.playerApi = "EXO-PLAYER-API"

        // Bundles the test with what is needed to resolve its resource. Storing it in currentTest
        // makes it visible to progress updates, sendResult and onStopJob.
        val session = VideoTestSession(
            videoTest,
            platform,
            item.resource,
            urlFormat,
            resourceGetter,
            testLength,
            remoteResourceGetter
        )
        currentTest = session
        Logger.debug(logTag, "initialisePlayerReadyListener " + currentTest?.videoTest)
        (currentTest?.videoTest as? ExoPlayerVideoTest)?.playerListener = this

        val sessionTest: VideoTest = session.videoTest
        val sessionResourceGetter = session.resourceGetter
        val sessionUrlFormat: String = session.urlFormat ?: ""
        val sessionRemoteGetter = session.remoteResourceGetter
        val sessionResource = session.resource
        val parserVersion = videoConfig.youtubeParserVersion
        val sessionPlatform = session.platform
        // Resolution order is as follows. First comes the remote getter, when it exists, a format
        // is set and the platform is supported for this parser version. Next comes the platform
        // getter, when a format is set. Otherwise the raw resource string is used. A getter that
        // returns null yields EmptyVideoResource, which is left to the validity check below.
        val videoResource: VideoResource =
            if (sessionRemoteGetter != null && !sessionUrlFormat.isBlank() &&
                VideoTest.isPlatformSupported(sessionPlatform, parserVersion)
            ) {
                sessionRemoteGetter.getResource(sessionResource, sessionUrlFormat) ?: EmptyVideoResource()
            } else if (sessionResourceGetter != null && !sessionUrlFormat.isBlank()) {
                sessionResourceGetter.getResource(sessionResource, sessionUrlFormat) ?: EmptyVideoResource()
            } else {
                VideoResource(session.resource)
            }

        // Callback and listener are attached and isFinished is cleared before any check or start
        // step runs, so the test begins in the unfinished state with this job listening.
        sessionTest.callback = videoPlayerListener
        sessionTest.listener = this
        sessionTest.isFinished.set(false)
        val mediaSourceType: MediaSourceType? = sessionTest.getMediaSourceType(videoResource)
        val versionChecker = sessionTest.exoPlayerVersionChecker
        // DASH and HLS need their ExoPlayer module classes at runtime; other or null types skip
        // the check. When this is true, mediaSourceType is DASH or HLS, so the !! below always has
        // a value.
        val libraryUnavailable: Boolean = when (mediaSourceType) {
            MediaSourceType.DASH -> !versionChecker.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource")
            MediaSourceType.HLS -> !versionChecker.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource")
            else -> false
        }
        // Each check reports one error code and finishes the test without starting playback. The
        // order decides which code wins: a missing module is reported before an invalid URL, and
        // an invalid URL before a lost connection.
        if (libraryUnavailable) {
            sessionTest.reportError(mediaSourceType!!.name + "_LIBRARY_UNAVAILABLE")
            sessionTest.finish()
        } else if (!videoResource.isValid) {
            // Distinguishes a URL that a supported platform failed to resolve from one that is
            // simply empty.
            if (VideoTest.isPlatformSupported(sessionTest.platform, sessionTest.testConfig.youtubeParserVersion)) {
                sessionTest.reportError("EMPTY_URL_RESOLVED_REMOTELY")
                sessionTest.finish()
            } else {
                sessionTest.reportError("EMPTY_URL")
                sessionTest.finish()
            }
        } else if (!sessionTest.connectivityChecker.isConnected()) {
            sessionTest.reportError("NO_CONNECTION")
            sessionTest.finish()
        } else {
            val url = videoResource.url
            Logger.debug(
                "VideoTest",
                "setUpTest() called with: resource = [" + url + "] From thread: " + Thread.currentThread().id +
                    " isMainThread [" + (Looper.myLooper() == Looper.getMainLooper()) + "]"
            )
            sessionTest.currentUrl = url
            // uptimeMillis is a monotonic clock, so durations measured from it are not moved by
            // wall-clock changes.
            sessionTest.startTime = SystemClock.uptimeMillis()
            Logger.debug("VideoTest", "VideoTest started called with: url = [$url]")
            sessionTest.callback?.onPlayerPreparing()

            val progressThread = sessionTest.progressThread
            // A new progress thread is created only when none exists or the old one was
            // interrupted. Priority 10 is Thread.MAX_PRIORITY.
            if (progressThread == null || progressThread.isInterrupted) {
                val newProgressThread = sessionTest.threadFactory.newThread(sessionTest.progressRunnable)
                sessionTest.progressThread = newProgressThread
                newProgressThread.priority = 10
                newProgressThread.name = "PROGRESS-UPDATER-THREAD"
                newProgressThread.start()
            }

            Logger.debug("VideoTest", "detectIpAndHost() called with: resource = [$url]")
            // IP and host detection reports back through a callback bound to this test.
            IpDetector().detect(url, IpDetectorCallback(sessionTest))
            sessionTest.recordEvent("START_INITIALISATION", null)
            sessionTest.initialisationStartTime = SystemClock.uptimeMillis()
            sessionTest.startInitialisation()

            // The global timeout applies only when positive. The other four timeouts are scheduled
            // with their configured values whatever those are, each converted to Int.
            val globalTimeout = sessionTest.testConfig.globalTimeout
            if (globalTimeout > 0L) {
                sessionTest.globalTimeout = globalTimeout
                // TimeoutRunnable and ProgressRunnable run on the test's handler thread, not on
                // the thread that called runTest.
                Handler(sessionTest.handlerThread.looper).post(TimeoutRunnable(sessionTest))
                sessionTest.scheduleTimeout("GLOBAL_TIMEOUT", globalTimeout.toInt())
            }
            sessionTest.initialisationTimeout = sessionTest.testConfig.initialisationTimeout
            sessionTest.scheduleTimeout("INITIALISATION_TIMEOUT", sessionTest.initialisationTimeout.toInt())
            sessionTest.bufferingTimeout = sessionTest.testConfig.bufferingTimeout
            sessionTest.scheduleTimeout("BUFFERING_TIMEOUT", sessionTest.bufferingTimeout.toInt())
            sessionTest.scheduleTimeout("SEEKING_TIMEOUT", sessionTest.testConfig.seekingTimeout.toInt())
            sessionTest.videoInfoRequestTimeout = sessionTest.testConfig.videoInfoRequestTimeout
            sessionTest.scheduleTimeout("VIDEO_INFO_REQUEST_TIMEOUT", sessionTest.videoInfoRequestTimeout.toInt())
            Handler(sessionTest.handlerThread.looper).post(ProgressRunnable(sessionTest))

            val threadFactory = sessionTest.threadFactory
            val trafficStatTagger = TrafficStatTagger(
                TrafficStatsReader(),
                TrafficStatsCallback(sessionTest),
                threadFactory
            )
            sessionTest.trafficMonitor = trafficStatTagger
            val trafficThread = trafficStatTagger.thread
            // Traffic sampling gets its own thread, created on the same rule as the progress
            // thread: only when absent or interrupted.
            if (trafficThread == null || trafficThread.isInterrupted) {
                val newTrafficThread = threadFactory.newThread(TrafficStatsRunnable(trafficStatTagger))
                trafficStatTagger.thread = newTrafficThread
                newTrafficThread.name = "TRAFFIC-STATS-THREAD"
                newTrafficThread.start()
            }
            // Playback starts only after the helper threads, timeouts and traffic monitoring are
            // in place.
            sessionTest.startVideo(videoResource)
        }
        // Every branch above, including the early-error ones, waits here until onVideoFinished or
        // onStopJob opens the latch.
        finishedLatch.await()
        super.onTestFinished(taskId, taskName)
        // Finishing comes before sending. compareAndSet skips the send if onStopJob already made
        // it.
        if (resultSent.compareAndSet(false, true)) sendResult()
    }
}
