/*
 * Hosts the app's navigation drawer, the content fragments, a banner ad and the ad-consent flow.
 * onCreate holds the splash screen, blocks the first draw until mainViewModel reports it is
 * loaded, binds the views and toolbar, and then waits for the application's setupComplete signal
 * before wiring the drawer and subscribing to HomeViewModel. From then on, LiveData signals from
 * the view model become dialogs, fragment swaps, banner loading or clearing, and location-banner
 * visibility. Drawer taps go to mainViewModel.selectTab, and the view model's adSignal comes back
 * through handleNavSelection to swap the fragment. Consent runs from consentRequestSignal through
 * ConsentManager and the AppLovin privacy settings, ending in refreshAdVisibility.
 */
package eu.lansario.weather.ui.activities

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import eu.lansario.weather.LansarioApplication
import eu.lansario.weather.R
import app.ads.ConsentManager
import app.ads.MaxBannerAd
import alerts.MessageDialogBuilder
import app.dialog.BackgroundPermissionInfoDialog
import app.dialog.LinkMessageDialog
import app.dialog.RateDialog
import app.calbevex.FragmentType
import app.calbevex.ForecastFragment
import app.calbevex.CalbevexFragment
import app.calbevex.PrecipitationMapFragment
import app.calbevex.SettingsFragment2
import app.calbevex.StationListFragment
import app.calbevex.UpdateDialogFragment
import app.calbevex.UserMessageDialog
import app.calbevex.WarningsFragment
import app.calbevex.WeatherMapFragment
import app.config.AppUtils
import app.widget.viewmodel.HomeViewModel
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.AdsResult
import app.model.UserMessage
import logging.Logger
import services.PlayServices

class MainActivity : MainActivityBase(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Activity-scoped view model. Its isLoaded flag gates the first frame, and after setup
     * completes its LiveData drives most of the UI.
     */
    val mainViewModel: HomeViewModel by viewModels()

    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var navigationView: NavigationView? = null
    private var frameLayout: FrameLayout? = null
    /**
     * Current banner. loadAd replaces it, onPause and onResume forward to it, and onDestroy
     * destroys it after its container has been emptied.
     */
    private var adView: MaxBannerAd? = null

    private var navHeaderText: TextView? = null

    private var bannerLayout: ConstraintLayout? = null
    private var consentButton: Button? = null
    private var laterButton: Button? = null

    private var toolbar: Toolbar? = null

    private val weatherViewModel: SettingsViewModel2 by viewModels()

    /**
     * requestConsent dereferences this, so it has to be assigned before consentRequestSignal
     * emits, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var consentManager: ConsentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The splash stays up while this is true. The delayed post below clears it after 1200 ms,
        // independently of the pre-draw gate further down.
        var keepSplashScreenOn = true
        installSplashScreen()
            .setKeepOnScreenCondition {
                keepSplashScreenOn
            }

        Handler(Looper.getMainLooper()).postDelayed(
            { keepSplashScreenOn = false },
            1200
        )
        setContentView(R.layout.activity_main)

        // Keep the splash screen until the home is ready
        val content = findViewById<View>(android.R.id.content)
        // Returning false cancels the current draw pass, so nothing is drawn until isLoaded is
        // true. Once loaded, the listener removes itself so later frames skip the check.
        val listener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                return if (mainViewModel.isLoaded) {
                    content.viewTreeObserver.removeOnPreDrawListener(this)
                    true
                } else false
            }
        }
        content.viewTreeObserver.addOnPreDrawListener(listener)

        // views
        toolbar = findViewById(R.id.toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        frameLayout = findViewById(R.id.adslayout)

        bannerLayout = findViewById(R.id.banner_layout)
        consentButton = findViewById(R.id.button_consent)
        consentButton!!.setOnClickListener(View.OnClickListener { v: View -> onConsentButtonClick(v) })
        laterButton = findViewById(R.id.button_later)
        laterButton!!.setOnClickListener(View.OnClickListener { v: View -> onLaterButtonClick(v) })

        // Any emission triggers the request, whatever its value. The request uses code 2, which
        // onRequestPermissionsResult handles.
        weatherViewModel.locationPermissionRequest.observe(this) { _: Boolean? -> this.onLocationChanged() }

        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        // Only a true value wires the drawer and the view model observers. Until setupComplete
        // emits true, the drawer toggle, the nav listener and every observer in observeViewModel
        // stay unregistered.
        LansarioApplication.instance.setupComplete.observe(this) {value : Boolean -> this.onLocationPermission(value)}
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // drawerToggle exists only after setupNavigation ran, so it is still null if setup never
        // completed.
        drawerToggle?.let {
            drawerLayout!!.removeDrawerListener(it)
        }
        // The container is emptied before the banner is destroyed, so the ad view is detached from
        // the hierarchy first.
        clearAdContainer()
        adView?.destroy()

        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first and only otherwise falls through to the default
        // handling.
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    private fun loadAd() {
        // A banner is built only when the container is empty, so repeated adsEnabled emissions do
        // not stack banners. With a null container the comparison is null == 0, which is false, so
        // nothing happens. After clearAdContainer the next enable builds a fresh banner.
        if (frameLayout?.childCount == 0) {
            try {
                val adUnitId: String = getString(R.string.banner_ad_unit)
                this.adView?.destroy()
                val adView = MaxBannerAd(this, adUnitId)
                this.adView = adView
                // Reserves the banner's height, converted from dp to pixels, so the layout keeps
                // its size before the ad arrives.
                frameLayout!!.minimumHeight = AppUtils.dpToPx(this@MainActivity, adView.getAdHeight())
                frameLayout!!.addView(adView.getView())
                adView.load()
            } catch (ex: Exception) {
                Logger.error( "Failed to load ad: ${ex.message}")
            }
        }
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        adView?.resume()
        super.onResume()
    }

// region mainViewModel

    private fun observeViewModel(viewModel: HomeViewModel) {
        // show the rate dialog
        viewModel.rateDialogSignal.observe(this) { this.showRateDialog() }

        // show an error message
        viewModel.errorMessage.observe(this) { message: Int? -> this.showErrorDialog(message) }

        // update the warnings count on the Nav Menu
        viewModel.itemCount.observe(this) { numWarnings: Int? ->
            this.onWarningCountChanged(numWarnings)
        }

        // change the fragment content on the Nav menu click
        viewModel.adSignal.observe(this) { fragment: FragmentType? -> fragment?.let { this.handleNavSelection(it) } }

        // update dialog
        viewModel.updateDialogSignal.observe(this) { forced: Boolean? -> forced?.let { this.showUpdateDialog(it) } }

        // to show a message
        viewModel.errorSignal.observe(
            this
        ) { message: UserMessage? -> this.showUserMessage(message) }

        // Ad loading
        viewModel.adsResult.observe(this) { state: AdsResult? ->
            state?.let { adState ->
                if (adState.adsEnabled) {
                    loadAd()
                }
                else {
                    clearAdContainer()
                }
            }
        }

        // banner ads
        viewModel.uiStateReady.observe(
            this
        ) { visibility: Boolean -> this.setAdVisibility(visibility) }

        // show the dialogs for background location
        viewModel.backgroundLocationInfoSignal.observe(this)
        {
            // The dialog cannot be dismissed, so the user has to answer it. Its answer arrives as
            // the fragment result handled just below.
            val infoDialog =
                BackgroundPermissionInfoDialog.newInstance(
                    R.style.AppTheme
                )
            infoDialog.isCancelable = false
            infoDialog.show(supportFragmentManager, "background_location_consent_dialog")
        }

        // The listener is tied to this activity's lifecycle and removes itself on the first
        // result, so the follow-up LinkMessageDialog is shown at most once per registration.
        supportFragmentManager.setFragmentResultListener(
            "background_location_permission_info_dialog",
            this
        ) { requestKey: String, _: Bundle ->
            when (requestKey) {
                "background_location_permission_info_dialog" -> {
                    supportFragmentManager.clearFragmentResultListener(requestKey)

                    // request background location permission
                    val dialog =
                        LinkMessageDialog.newInstance(
                            R.style.AppTheme
                        )
                    dialog.isCancelable = false
                    dialog.show(supportFragmentManager, "locationconsent_dialog")
                }
            }
        }

        // show the banner layout or not
        viewModel.locationBannerVisible.observe(this) { visible: Boolean ->
            this.onBannerVisibility(visible)
        }

        // log when the activity is ready
        viewModel.onlineState.observe(this) { ready: Boolean -> this.onActivityReady(ready) }

        // Topic subscription happens only when the Play Services check passes.
        if (checkPlayServices()) {
            viewModel.subscribeTopics()
        }

        // on first start take the station from the intent and handle a notification
        if (!viewModel.isConfigured) {
            // -1 marks a missing extra and becomes null. For example, an extra of 1234 gives
            // applyPendingTab(1234), and no extra gives applyPendingTab(null).
            val stationId = intent.getIntExtra(getString(R.string.station_id), -1)
            viewModel.applyPendingTab(if ((stationId != -1)) stationId else null)
            // Notification extras are read only on this unconfigured path, not on every start.
            handleNotificationIntent()
        }

        // request the consent
        viewModel
            .consentRequestSignal
            .observe(this) { this.onConsentRequest() }
    }

    private fun handleNotificationIntent() {
        intent.extras?.let {
            // Each extra is read only if its key is present. Without a message nothing is posted,
            // while the link may stay null and is passed on as is.
            val message =
                if (intent.extras!!.containsKey("notificationMessage")) intent.getStringExtra("notificationMessage") else null
            val link =
                if (intent.extras!!.containsKey("notificationLink")) intent.getStringExtra("notificationLink") else null
            if (message != null) {
                mainViewModel.postErrorMessage(
                    message,
                    link
                )
            }
        }
    }

    private fun handleNavSelection(fragmentType: FragmentType) {
        // Relies on the drawer menu items being in the same order as FragmentType ordinals, which
        // also serve as createFragment's index from 0 to 6.
        navigationView!!.menu.getItem(fragmentType.ordinal).isChecked = true
        showFragment(fragmentType.ordinal)
    }

    private fun showUpdateDialog(forced: Boolean)
    {
        val dialogFragment = UpdateDialogFragment.newInstance(forced)
        dialogFragment.show(supportFragmentManager, "update_dialog")
    }

    private fun showUserMessage(userMessage: UserMessage?)
    {
        userMessage?.let {
            val dialogFragment =
                UserMessageDialog.newInstance(
                    R.style.AppTheme,
                    it
                )
            dialogFragment.show(supportFragmentManager, "user_message_dialog")
        }
    }

    /**
     * The !! throws if the view model emits a null message id.
     */
    private fun showErrorDialog(message: Int?) {
        val dialog = MessageDialogBuilder()
            .setTheme(R.style.AlertDialogTheme_White)
            .setCancelable(true)
        dialog.setMessage(message!!).setPositiveButtonText(getString(R.string.ok)).setNegativeButtonText(getString(R.string.retry))
            .show(this, AppUtils.isDarkMode(this))
    }

    /**
     * indexOfMenuId throws IllegalArgumentException for menu ids it does not map. That is caught
     * and logged, and the drawer still closes.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        run {
            try {
                mainViewModel.selectTab(
                    FragmentType.indexOfMenuId(
                        item.itemId
                    )
                )
            } catch (ex: IllegalArgumentException) {
                Logger.info("Illegal menu item")
            }
        }
        // close drawer when item is tapped
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning true marks the tapped item as the selected one.
        return true
    }

    private fun onBannerVisibility(isVisible: Boolean) {
        // GONE removes the banner from layout entirely instead of leaving blank space.
        bannerLayout!!.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun onActivityReady(isReady: Boolean) {
        if (isReady) {
            Logger.info("Activity ready")
        }
    }

    private fun onConsentRequest() {
        requestConsent()
    }

    private fun showRateDialog() {
        val dialogFragment = RateDialog.newInstance(R.style.AppTheme)
            dialogFragment.show(supportFragmentManager, "rate_dialog")
    }

    private fun onWarningCountChanged(warningCount: Int?) {
        updateWarningTitle(warningCount)
    }

    private fun onConsentButtonClick(view: View) {
        mainViewModel.hideLocationBanner()
        val dialog =
            LinkMessageDialog.newInstance(R.style.AppTheme)
            dialog.show(supportFragmentManager, "locationconsent_dialog")
    }

    private fun onLaterButtonClick(view: View) {
        mainViewModel.hideLocationBanner()
    }

    // endregion
    private fun requestConsent() {
        // The callback receives whether ads may be requested under the user's consent.
        consentManager.checkConsent(this) { canRequestAds: Boolean -> applyConsent(canRequestAds) }
    }

    /**
     * The consent flag is stored in AppLovin before any initialization. The SDK is initialized
     * only with consent, but refreshAdVisibility runs either way so the view model can re-evaluate
     * adsResult.
     */
    private fun applyConsent(canRequestAds: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(canRequestAds, application)
        if (canRequestAds) initAppLovin()

        mainViewModel.refreshAdVisibility()
    }

    private fun checkPlayServices(): Boolean {
        return PlayServices.isAvailable(this, 9000)
    }

    /**
     * Maps a tab index to a new fragment instance. Any index outside 0 to 6 throws.
     */
    private fun createFragment(item: Int): Fragment {
        return when (item) {
            0 -> CalbevexFragment()
            1 -> StationListFragment()
            2 -> ForecastFragment()
            3 -> WeatherMapFragment()
            4 -> PrecipitationMapFragment()
            5 -> WarningsFragment()
            6 -> SettingsFragment2()
            else -> throw IllegalArgumentException("Invalid fragment index: $item")
        }
    }


    private fun onLocationChanged() {
        AppUtils.requestLocationPermission(this, 2)
    }

    private fun clearAdContainer() {
        frameLayout?.removeAllViews()
    }

    //region fragment
    private fun showFragment(fragmentNumber: Int?) {
        fragmentNumber?.let {
            // commitNow applies the replacement synchronously, and the result is tagged
            // "content_fragment". isShown is set only after the swap has run.
            supportFragmentManager.beginTransaction()
                ?.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                ?.replace(R.id.fragment_container, createFragment(it), "content_fragment")
                ?.commitNow()

            mainViewModel.isShown = true
        }
    }

    private fun setAdVisibility(visibility: Boolean) {
        frameLayout?.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    //endregion
    //region initAppLovin
    private fun initAppLovin() {
        val initConfig = AppLovinSdkInitializationConfiguration
            .builder(application.getString(R.string.applovin_key), application)
            .setMediationProvider(AppLovinMediationProvider.MAX)
            .setTestDeviceAdvertisingIds(listOf(application.getString(R.string.applovin_test_device)))
            .build()

        // Initialization is asynchronous, and onAppLovinInitialized runs from the completion
        // callback.
        AppLovinSdk.getInstance(application).initialize(initConfig) { configuration -> onAppLovinInitialized(configuration) }
    }

    private fun onAppLovinInitialized(appLovinSdkConfiguration: AppLovinSdkConfiguration) {
        // If no consent was recorded, the consent, age-restriction and do-not-sell flags are all
        // set explicitly to false.
        if (!AppLovinPrivacySettings.hasUserConsent(application)) {
            AppLovinPrivacySettings.setHasUserConsent(false, application)
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, application)
            AppLovinPrivacySettings.setDoNotSell(false, application)
        }

        val logMessage = "Applovin test mode: " + appLovinSdkConfiguration.isTestModeEnabled()
        Logger.info(logMessage)
    }

    // endregion
    private fun setupNavigation() {
        navHeaderText = navigationView!!.getHeaderView(0).findViewById(R.id.textView)

        // Each time the drawer finishes closing, mainViewModel.flushPendingTab is called,
        // including after a tap in onNavigationItemSelected.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                mainViewModel.flushPendingTab()
            }
        }

        // Set the drawer toggle as the DrawerListener
        with(drawerLayout) {
            this!!.addDrawerListener(drawerToggle!!)
            // syncState aligns the toolbar indicator with the drawer's current open or closed
            // state.
            drawerToggle!!.syncState()
        }

        navigationView!!.setNavigationItemSelectedListener(this)
    }

    //region Menu
    private fun updateWarningTitle(numWarnings: Int?) {
        val warningsText = resources.getString(R.string.warnings)
        // For 3 warnings the title becomes the warnings string followed by " (3)". Null, zero or
        // negative counts show the plain string.
        if (numWarnings != null && numWarnings > 0) {
            val title = "$warningsText ($numWarnings)"

            navigationView!!.menu.getItem(FragmentType.WARN_FRAGMENT.ordinal).title = title
        } else {
            navigationView!!.menu.getItem(FragmentType.WARN_FRAGMENT.ordinal).title = warningsText
        }
    }

    //region Permissions
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 2 matches the request made in onLocationChanged. An empty result array, as when the
        // request is interrupted, is ignored.
        if (requestCode == 2)
        {
            if (grantResults.isEmpty()) return
            for (permission in grantResults) {
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // The first denied permission shows a snackbar anchored on the ad container
                    // and stops, so the activity is not recreated.
                    Snackbar.make(frameLayout!!, R.string.location_denied, Snackbar.LENGTH_LONG).show()
                    return  // if one permission is denied, return
                }
            }

            // if all permissions are granted, restart the activity
            recreate()
        }
    }

    /**
     * A false value leaves the activity without drawer wiring or observers. A true value runs
     * setupNavigation and observeViewModel each time it is delivered.
     */
    private fun onLocationPermission(permission: Boolean) {
        if (permission) {
            setupNavigation()

            observeViewModel(mainViewModel)
        }
    }

    companion object {

    }
}
