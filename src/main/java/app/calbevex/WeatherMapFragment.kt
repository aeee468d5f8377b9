/*
 * Drives a weather radar map screen. It wires up the map, a frame step selector, a slide-in
 * control panel of chips and the location flow, then mirrors LiveData from RadarViewModel into
 * those views. Views are looked up in onViewCreated and most observers attach in
 * onActivityCreated, but map-frame and theme observers wait for the map controller's attach
 * callback. User actions such as chip menus, step taps and toolbar items go back to the view model
 * as setter calls, and its streams drive labels, overlays, snackbars and the panel animation.
 * Location access runs through a permission launcher, a settings check that can start a resolution
 * with request code 2, and onActivityResult, and on success each path leads to
 * observeLocationResult.
 */
package app.calbevex

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import eu.lansario.weather.R
import eu.lansario.weather.ui.view.StepSelector
import radar.FrameDuration
import radar.FrameInterval
import radar.MapTheme
import radar.RadarFrame2
import radar.RadarProduct
import radar.ProductInfo
import radar.TimeStep
import app.dialog.ConfirmDialogFragment
import app.dialog.LocationInputDialog
import app.dialog.UserLocationDialog
import app.config.AppUtils
import app.config.DateTimeUtils
import app.config.LocationUtils2
import app.config.MapTiles
import app.widget.viewmodel.RadarViewModel
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.WeatherDataViewModel
import model.RadarEntity
import model.UserLocation
import app.location.LocationResult2
import app.location.LocationFactory
import app.location.LocationRequest2
import app.location.LocationSettingsRequest2
import app.map.MapController2
import app.geo.GeoPoint
import java.util.Date

/**
 * Holds nullable view fields set in onViewCreated plus three fragment-scoped view models obtained
 * through viewModels().
 */
class WeatherMapFragment : BaseFragment() {

    /**
     * Most observers and user actions in this class go through this view model, which is scoped to
     * the fragment.
     */
    private val mainViewModel: RadarViewModel by viewModels()

    /**
     * Only its weatherData stream is used, observed as LocationResult2 values that update
     * lastLocation.
     */
    private val radarViewModel: WeatherDataViewModel by viewModels()

    /**
     * Only its locationPermissionRequest event is observed, and each emission shows the permission
     * rationale.
     */
    private val locationViewModel: SettingsViewModel2 by viewModels()

    /**
     * Null until a result arrives, or when a result carries no location. In that case
     * showCurrentLocation shows the unknown-location snackbar and updateUserLocation receives
     * null.
     */
    private var lastLocation: Location? = null

    /**
     * Set in onViewCreated and not cleared in clearViews. It anchors every snackbar this class
     * creates.
     */
    private var coordinatorLayout: CoordinatorLayout? = null

    private var infoLayout: LinearLayout? = null

    /**
     * Holds one step per radar entity, and a step position is passed straight to setCurrentFrame
     * as the frame index.
     */
    private var stepSelector: StepSelector? = null

    private var dateText: TextView? = null

    private var nextDateText: TextView? = null

    /**
     * Dims the map while the control panel is out, and tapping it calls clearAutoPlay.
     */
    private var dimOverlay: FrameLayout? = null

    private var themeIcon: ImageView? = null

    /**
     * The control panel, moved in and out horizontally through translationX.
     */
    private var bottomSheet: LinearLayout? = null

    private var trafficChip: Chip? = null

    private var opacityChip: Chip? = null

    private var rainRangeChip: Chip? = null

    private var intervalChip: Chip? = null

    private var productChip: Chip? = null

    private var locationChip: Chip? = null

    private var themeChip: Chip? = null

    private var productContainer: ConstraintLayout? = null

    private var mapContainer: FrameLayout? = null

    /**
     * Wraps the map. Map-frame and location observers are registered from its attachMap callback,
     * so they start only once the map is attached.
     */
    private var mapController: MapController2? = null

    /**
     * Holds the indefinite load-failure snackbar. It is reset to null on dismissal so the next
     * failure builds a fresh one.
     */
    private var snackbar: Snackbar? = null

    // Location permission request
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // Permission alone is not enough. With location services off, the settings check runs
            // instead, and its resolution result returns through onActivityResult.
            if (LocationUtils2.isLocationEnabled(requireContext())) {
                observeLocationResult()
            } else {
                requestLocationUpdates()
            }
        } else {
            // On denial the location stays unknown, and only a notice is shown.
            AppUtils.showSnackbarNotice(
                coordinatorLayout!!)
        }
    }

    /**
     * View lookups and listeners come first and the map is attached last, so the attach callback
     * runs after the chip and panel fields are assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        coordinatorLayout = view.findViewById(R.id.weather_map_coord)
        infoLayout = view.findViewById(R.id.weather_map_info_layout)
        // Restyles the host activity's action bar and status bar with the card background colour;
        // nothing in this class reverts these changes.
        requireActivity().setTitle(R.string.weather_map_title)
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            val c = ContextCompat.getColor(requireContext(), R.color.nt_card_background)
            supportActionBar.setBackgroundDrawable(ColorDrawable(c))
            supportActionBar.setDisplayShowCustomEnabled(false)
            supportActionBar.setDisplayShowTitleEnabled(true)
        }
        // Required for onCreateOptionsMenu and onOptionsItemSelected below to be invoked.
        setHasOptionsMenu(true)
        requireActivity().window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.nt_card_background)
        dateText = view.findViewById(R.id.weather_map_info_time)
        nextDateText = view.findViewById(R.id.weather_map_info_next_time)
        themeIcon = view.findViewById(R.id.weather_map_theme_icon)
        themeIcon!!.setOnClickListener { mainViewModel.toggleAnimation() }
        stepSelector = view.findViewById(R.id.weather_map_step_selector)
        stepSelector!!.setOnItemSelectedListener(object : StepSelector.OnStepSelectedListener {
            override fun onStepSelected(position: Int) {
                mainViewModel.setCurrentFrame(position)
            }
        })
        // Starts with no steps, and the radar-entities observer sets the real count once data
        // arrives.
        stepSelector!!.setStepsCount(0)
        bottomSheet = view.findViewById(R.id.weather_map_controls)
        // The panel's width is known only after layout, so the off-screen offset is applied now if
        // layout is finished, and otherwise from a one-shot layout listener. For example, a 300 px
        // panel with 32 dp converting to 64 px starts at translationX 364.
        if (bottomSheet!!.isLaidOut && !bottomSheet!!.isLayoutRequested) {
            if (bottomSheet != null) {
                val translationX: Float = bottomSheet!!.width.toFloat() + AppUtils.dpToPx(requireContext(), 32)
                val translationX2: Float = translationX
                bottomSheet!!.translationX = translationX2
                bottomSheet!!.visibility = View.VISIBLE
            }
            // Loading is observed only after the offset is set, so the first animateBottomSheet
            // call starts from the hidden position.
            observeLoading()
        } else {
            bottomSheet!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first, so the offset and observeLoading run once
                    // rather than on every later layout.
                    v.removeOnLayoutChangeListener(this)
                    if (bottomSheet != null) {
                        val translationX: Float = bottomSheet!!.width.toFloat() + AppUtils.dpToPx(requireContext(), 32)
                        val translationX2: Float = translationX
                        bottomSheet!!.translationX = translationX2
                        bottomSheet!!.visibility = View.VISIBLE
                    }
                    observeLoading()
                }
            })
        }
        dimOverlay = view.findViewById(R.id.weather_map_controls_dim)
        dimOverlay!!.setOnClickListener { mainViewModel.clearAutoPlay() }
        trafficChip = view.findViewById(R.id.weather_map_controls_alerts_chip)
        trafficChip!!.setOnClickListener { mainViewModel.toggleLightning() }
        opacityChip = view.findViewById(R.id.weather_map_controls_opacity_chip)
        rainRangeChip = view.findViewById(R.id.weather_map_controls_rain_range_chip)
        // This chip opens the FrameInterval menu, and updateRainRangeLabel sets its label from
        // getInterval.
        rainRangeChip!!.setOnClickListener { v: View ->
            showIntervalMenu(
                v
            )
        }
        intervalChip = view.findViewById(R.id.weather_map_controls_interval_chip)
        // This chip opens the FrameDuration menu, and updateIntervalLabel sets its label from
        // getDuration.
        intervalChip!!.setOnClickListener { v: View ->
            showRainRangeMenu(
                v
            )
        }
        // This chip opens the TimeStep menu, and updateOpacityLabel sets its label from
        // getOpacity.
        opacityChip!!.setOnClickListener { v: View ->
            showOpacityMenu(
                v
            )
        }
        productChip = view.findViewById(R.id.weather_map_controls_product_chip)
        productChip!!.setOnClickListener { v: View ->
            showProductMenu(
                v
            )
        }
        locationChip = view.findViewById(R.id.weather_map_controls_location_chip)
        // Tapping the location chip calls refreshRadar rather than a location request.
        locationChip!!.setOnClickListener { mainViewModel.refreshRadar() }
        themeChip = view.findViewById(R.id.weather_map_controls_theme_chip)
        themeChip!!.setOnClickListener { v: View ->
            showThemeMenu(
                v
            )
        }
        productContainer = view.findViewById(R.id.weather_map_controls_product_container)
        mapContainer = view.findViewById(R.id.weather_map)
        // The map is added into mapContainer through the child fragment manager under the tag
        // "map".
        mapController = MapController2(requireContext())
        mapController!!.attachMap(
            mapContainer, childFragmentManager, "map"
        ) {
            // Location is observed immediately only if fine-location permission is already held.
            // Otherwise it waits for the permission, consent or settings flow.
            observeMapState()
            if (LocationUtils2.hasFineLocationPermission(requireContext())) {
                observeLocationResult()
            }
        }

        // Dialogs are shown only while the fragment is at least STARTED, which keeps them from
        // being shown after its state may have been saved.
        mapController!!.setLongClickListener { geoPoint: GeoPoint ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                LocationInputDialog.newInstance(geoPoint, R.style.AppTheme_Dialog).show(childFragmentManager, "add_location")
            }
        }
        // Only locations with an id open the removal dialog, and others are ignored.
        mapController!!.setRemoveListener { location: UserLocation ->
            if (location.id != null) {
                UserLocationDialog.newInstance(location, R.style.AppTheme_Dialog).show(childFragmentManager, "remove_location")
            }
        }
    }

    /**
     * Runs after onViewCreated, so the view fields and mapController are assigned when these
     * viewLifecycleOwner-bound observers attach.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Seeds the view model with the current night mode. observeMapState reads
        // getSystemDarkLive().value and falls back to false while it is unset.
        mainViewModel.setSystemDark(AppUtils.isDarkMode(requireContext()))
        mainViewModel.getMessage().observe(viewLifecycleOwner, { v: Int? ->
            if (v != null) {
                showMessage(v)
            }
        })
        mainViewModel.getMarkers().observe(viewLifecycleOwner, { markers ->
            if (markers != null) {
                mapController?.updateMarkers(markers)
            }
        })
        mainViewModel.getSystemDarkLive().observe(viewLifecycleOwner, { dark: Boolean? ->
            if (dark != null) {
                // Both map layers get the same value from getMapPadding: 0.5f when dark and 0f
                // otherwise.
                mapController?.setPrimaryOpacity(getMapPadding(dark))
                mapController?.setSecondaryOpacity(getMapPadding(dark))
                if (dark) {
                    trafficChip!!.setChipIconResource(R.drawable.ic_map_traffic_dark)
                } else {
                    trafficChip!!.setChipIconResource(R.drawable.ic_map_traffic_light)
                }
            }
        })
        mainViewModel.getRadarEntities().observe(viewLifecycleOwner, { entities: List<RadarEntity>? ->
            if (entities != null && !entities.isEmpty()) {
                stepSelector!!.setStepsCount(entities.size)
                var i = 0
                while (i < entities.size) {
                    // Steps whose entity has no image are disabled. For example, entities with
                    // images [a, null, b] enable steps 0 and 2 and disable step 1.
                    stepSelector!!.setEnabledAt(i, entities[i].image != null)
                    i++
                }
            }
        })
        mainViewModel.getSelectedStep().observe(viewLifecycleOwner, { v: Int? ->
            if (v != null) {
                stepSelector!!.setSelected(v)
            }
        })
        mainViewModel.getThemeIconState().observe(viewLifecycleOwner, { v: Boolean? ->
            if (v != null) {
                updateThemeIcon(v)
            }
        })
        mainViewModel.getOpacity().observe(viewLifecycleOwner, { v: Int? ->
            if (v != null) {
                updateOpacityLabel(v)
            }
        })
        mainViewModel.getDuration().observe(viewLifecycleOwner, { v: Int? ->
            if (v != null) {
                updateIntervalLabel(v)
            }
        })
        mainViewModel.getInterval().observe(viewLifecycleOwner, { v: Int? ->
            if (v != null) {
                updateRainRangeLabel(v)
            }
        })
        mainViewModel.getProduct().observe(viewLifecycleOwner, { p: RadarProduct? ->
            if (p != null) {
                // Each product change swaps the legend layout in productContainer and the product
                // chip's title.
                inflateProductLayout(ProductInfo.findByProduct(p))
            }
        })
        mainViewModel.getLocationChipState().observe(viewLifecycleOwner, { d: Boolean? ->
            if (d != null) {
                updateLocationChipIcon(d)
            }
        })
        // A value of true dismisses the failure snackbar, and false shows it.
        mainViewModel.getLoadSucceeded().observe(viewLifecycleOwner, { a: Boolean? -> updateSnackbar(a!!) })
        locationViewModel.locationPermissionRequest.observe(viewLifecycleOwner) {
            requestLocationSettings()
        }

        // Restores the camera position saved in onPause, so a recreated view reopens where the
        // user left it.
        mapController!!.setCameraState(mainViewModel.getCameraPosition())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cloned inflater carries the AppTheme_WeatherMap theme, so the layout is styled by it
        // rather than only by the activity theme.
        val localInflater = inflater.cloneInContext(createThemedContext())
        return localInflater.inflate(R.layout.weather_map_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks an item as handled, and unknown ids fall through to the superclass.
        return when (item.itemId) {
            R.id.weather_map_action_center_map -> {
                onLocateClicked();
                true
            }
            R.id.weather_map_action_theme -> {
                mainViewModel.toggleLegend(); true
            }
            R.id.weather_map_action_refresh -> {
                mainViewModel.reloadRadarData(); true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.weather_map_menu, menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2 matches the one passed to startIntentSenderForResult in
        // requestLocationUpdates. RESULT_OK starts location observation, and any other result
        // shows the unknown-location message.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                observeLocationResult()
            } else {
                showMessage(R.string.weather_map_location_unknown)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Gives the view model a chance to reload radar data each time the screen returns to the
        // foreground.
        mainViewModel.refreshIfStale()
    }

    override fun onPause() {
        super.onPause()
        mapController?.let {
            // The camera is saved on every pause, so onActivityCreated can restore it later.
            mainViewModel.setCameraPosition(it.getCameraState())
        }
        // Animation keeps running across configuration changes such as rotation, but stops on any
        // other pause.
        if (!requireActivity().isChangingConfigurations) {
            mainViewModel.stopAnimation()
        }
    }

    private fun clearViews() {
        // Listeners are detached before the panel, overlay and three chip references are set to
        // null.
        stepSelector!!.setOnItemSelectedListener(null)
        themeIcon!!.setOnClickListener(null)
        themeIcon!!.setOnLongClickListener(null)
        trafficChip!!.setOnCheckedChangeListener(null)
        rainRangeChip!!.setOnClickListener(null)
        opacityChip!!.setOnClickListener(null)
        bottomSheet = null
        dimOverlay = null
        trafficChip = null
        opacityChip = null
        rainRangeChip = null
    }

    /**
     * Callers pass the system-dark state, and the result feeds setPrimaryOpacity,
     * setSecondaryOpacity and the overlay setters in observeMapState.
     */
    private fun getMapPadding(dark: Boolean): Float {
        // While the lightning overlay is on, both layers get transparency 0.5; otherwise 0.
        return if (dark) .5f else 0f
    }

    /**
     * The time label is always shown, while the short date appears only when the frame is not from
     * today. For example, a frame from 23:50 yesterday viewed just after midnight shows both
     * labels.
     */
    private fun updateDateLabels(date: Date) {
        setInfoVisible(true)
        dateText!!.text = AppUtils.formatTimeMillis(date.time)
        dateText!!.visibility = View.VISIBLE
        if (!DateTimeUtils.isSameDay(Date(), date)) {
            nextDateText!!.text = AppUtils.formatShortDate(date.time)
            nextDateText!!.visibility = View.VISIBLE
        } else {
            nextDateText!!.visibility = View.GONE
        }
    }

    /**
     * True means loading succeeded, so a shown failure snackbar is dismissed. False reuses the
     * existing snackbar or builds one with a retry action, so repeated failures show a single
     * snackbar.
     */
    private fun updateSnackbar(visible: Boolean) {
        if (visible) {
            if (snackbar != null && snackbar!!.isShown) {
                snackbar!!.dismiss()
            }
        } else {
            if (snackbar == null) {
                snackbar = Snackbar.make(coordinatorLayout!!, R.string.snack_radar_load_fail, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.action_snack_try_again,
                        { mainViewModel.reloadRadarData() }).addCallback(
                        object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                super.onDismissed(transientBottomBar, event)
                                // Cleared on any dismissal, including retry and swipe, so the next
                                // failure creates a new instance.
                                snackbar = null
                            }
                        }
                    )
            }
            snackbar!!.show()
        }
    }

    /**
     * Only points inside LocationUtils2.getSlovakiaBounds move the camera, at fixed zoom 10. An
     * outside point or a null lastLocation gets a short snackbar instead.
     */
    private fun showCurrentLocation() {
        val location = lastLocation
        if (location != null) {
            val ll = GeoPoint(location.latitude, location.longitude)
            if (LocationUtils2.getSlovakiaBounds().contains(ll)) {
                val mapZoom = 10.0f
                mapController?.animateCamera(ll, mapZoom, 3000)
            } else {
                Snackbar.make(coordinatorLayout!!, R.string.weather_map_location_outside, Snackbar.LENGTH_SHORT).show()
            }
        } else {
            Snackbar.make(coordinatorLayout!!, R.string.weather_map_location_unknown, Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun requestLocationUpdates() {
        val locationRequest = LocationRequest2(102, 10000L, 5000L)
        val builder = LocationSettingsRequest2(locationRequest)

        // Only the failure branch acts here, and a successful settings check does nothing further
        // in this method.
        LocationFactory.createSettingsChecker(requireContext())
            .checkSettings(builder) { success: Boolean, intent: IntentSender? ->
                if (!success) {
                    // A non-null sender means the user can resolve the settings. The result
                    // arrives in onActivityResult with request code 2.
                    if (intent != null) {
                        // request code for the location settings resolution
                        startIntentSenderForResult(intent, 2, null, 0, 0, 0, null)
                    } else {
                        // The settings cannot be resolved, so the location stays unknown.
                        showMessage(R.string.weather_map_location_unknown)
                    }
                }
            }
    }

    private fun requestLocationSettings() {
        // Receives permissionLauncher, so a permission request it starts returns to the launcher
        // callback at the top of this class.
        AppUtils.showLocationPermissionRationale(this, coordinatorLayout!!, permissionLauncher)
    }

    /**
     * Titles are interval values written as text and parsed back with toInt, so they must stay
     * plain numbers. For example, the title "10" calls selectFrameIndex(10).
     */
    private fun showIntervalMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        val intervals = FrameInterval.values()
        for (interval in intervals) {
            popupMenu.menu.add(interval.getIntervalValue().toString())
        }
        popupMenu.show()
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            val now = menuItem.title.toString().toInt()
            mainViewModel.selectFrameIndex(now)
            true
        }
    }

    /**
     * Titles come from label resources and map back through FrameDuration.findByLabel, and a title
     * that matches nothing is ignored.
     */
    private fun showRainRangeMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        val durations: Array<FrameDuration> = FrameDuration.values()
        for (frameDuration in durations) {
            popupMenu.menu.add(frameDuration.labelRes)
        }
        popupMenu.show()
        popupMenu.setOnMenuItemClickListener(
            { menuItem: MenuItem ->
                val selected = FrameDuration.findByLabel(
                    requireContext(),
                    menuItem.title.toString()
                )
                if (selected != null) {
                    mainViewModel.setFrameCount(selected.durationMs)
                }
                true
            }
        )
    }

    /**
     * A display label maps back to its TimeStep, whose minutes go to setFrameLimit, and an
     * unmatched label does nothing.
     */
    private fun showOpacityMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        for (timeStep in TimeStep.values()) {
            popupMenu.menu.add(timeStep.getDisplayLabel())
        }
        popupMenu.show()
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            val step = TimeStep.findByDisplayLabel(menuItem.title.toString())
            if (step != null) {
                mainViewModel.setFrameLimit(step.minutes)
            }
            true
        }
    }

    /**
     * Same title round trip as the other menus, and a title that matches no MapTheme leaves the
     * theme unchanged.
     */
    private fun showThemeMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        val themes: Array<MapTheme> = MapTheme.values()
        for (mTheme in themes) {
            popupMenu.menu.add(mTheme.resId)
        }
        popupMenu.show()
        popupMenu.setOnMenuItemClickListener(
            { menuItem: MenuItem ->
                val mTheme1 = MapTheme.findByLabel(
                    requireContext(),
                    menuItem.title.toString()
                )
                if (mTheme1 != null) {
                    mainViewModel.setMapType(mTheme1)
                }
                true
            }
        )
    }

    /**
     * Here the findByTitle result is used without a null check, so every title added below must
     * resolve back to a ProductInfo.
     */
    private fun showProductMenu(view: View) {
        val popupMenu = PopupMenu(requireContext(), view)
        val products: Array<ProductInfo> = ProductInfo.values()
        for (product in products) {
            popupMenu.menu.add(product.titleRes)
        }
        popupMenu.show()
        popupMenu.setOnMenuItemClickListener(
            {menuItem: MenuItem ->
                mainViewModel.setProductType(ProductInfo.findByTitle(
                        requireContext(), menuItem.title.toString()
                    ).product
                )
                true
            }
        )
    }

    private fun showMessage(@StringRes message: Int) {
        Snackbar.make(coordinatorLayout!!, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Without fine permission a consent dialog opens. With permission and location on, the camera
     * moves to lastLocation, and with location off the settings check runs.
     */
    private fun onLocateClicked() {
        if (!LocationUtils2.hasFineLocationPermission(requireContext())) {
            ConfirmDialogFragment.newInstance(R.style.AppTheme_Dialog).show(childFragmentManager, "location-consent")
        } else {
            if (LocationUtils2.isLocationEnabled(requireContext())) {
                showCurrentLocation()
            } else {
                requestLocationUpdates()
            }
        }
    }

    /**
     * Removing existing observers first means repeated calls from the permission result, settings
     * result or map attachment leave exactly one observer.
     */
    private fun observeLocationResult() {
        radarViewModel.weatherData.removeObservers(viewLifecycleOwner)
        radarViewModel.weatherData.observe(viewLifecycleOwner,
            object : Observer<LocationResult2?> {
                override fun onChanged(result: LocationResult2?) {
                    lastLocation = result?.getLocation()
                    refreshUserLocation()
                }

            }
        )
    }

    private fun refreshUserLocation() {
        // When isUserLocationShown is false, firstTime is true. The callback then marks the
        // location as shown, so later updates are not treated as the first.
        showUserLocation(!mainViewModel.isUserLocationShown())
    }

    private fun showUserLocation(firstTime: Boolean) {
        mapController?.updateUserLocation(firstTime, lastLocation) {
            mainViewModel.setUserLocationShown(true)
        }
    }

    /**
     * Called only from the map attach callback, so frames are never applied before the map exists.
     */
    private fun observeMapState() {
        mainViewModel.getRadarImageLive().observe(viewLifecycleOwner) { mapFrame: RadarFrame2? ->
            if (mapFrame != null && mapController != null) {
                val padding = getMapPadding(
                    mainViewModel.getSystemDarkLive().value ?: false
                )

                // Labels update before overlays, and updateDateLabels makes the info layout
                // visible on the first frame.
                updateDateLabels(mapFrame.timestamp)

                // BASE MAP: the radar image
                mapController!!.setPrimaryOverlay(
                    MapTiles.getBaseLayerId(),
                    mapFrame.radarImage,
                    padding
                )

                // LIGHTNING over the radar
                val overlay = mapFrame.overlay
                // A frame without a lightning overlay clears the layer, so the previous frame's
                // lightning is not left on the map.
                if (overlay != null) {
                    mapController!!.setSecondaryOverlay(
                        MapTiles.getRadarLayerId(),
                        overlay,
                        padding
                    )
                } else {
                    mapController!!.clearSecondaryOverlay()
                }
            }
        }
        mainViewModel.getMapTheme().observe(viewLifecycleOwner) { theme: MapTheme? ->
            applyMapTheme(theme!!)
        }
    }

    private fun observeLoading() {
        // True slides the panel in and dims the map, while false slides it out and fades the dim.
        mainViewModel.getLoadingState().observe(viewLifecycleOwner) { loading: Boolean? ->
            if (loading != null) {
                animateBottomSheet(loading)
            }
        }
    }

    private fun inflateProductLayout(product: ProductInfo) {
        // As a when expression this must cover every ProductInfo entry, so a new entry needs a
        // layout here. PRODUCT_CAPPI_2KM and PRODUCT_CMAX share one layout.
        val layoutResource = when(product) {
            ProductInfo.PRODUCT_1H_RAIN -> R.layout.weather_map_controls_product_type1h
            ProductInfo.PRODUCT_CAPPI_2KM,
                ProductInfo.PRODUCT_CMAX -> R.layout.weather_map_controls_product_type2km
            ProductInfo.PRODUCT_ETOP -> R.layout.weather_map_controls_product_type_etop
        }
        // Cleared first so that repeated product changes leave only one legend in the container.
        productContainer!!.removeAllViews()
        layoutInflater.inflate(layoutResource, productContainer)
        productChip!!.text = getString(product.titleRes)
    }

    /**
     * Visible moves translationX to 0 and the dim alpha to 0.6f. Hidden moves the panel by its own
     * width, without the extra 32 dp used at setup, and fades the dim to 0. Both animations run
     * together for 250 ms.
     */
    private fun animateBottomSheet(visible: Boolean) {
        val animatorSet = AnimatorSet()
        val layoutAnimator = ObjectAnimator.ofFloat(
            bottomSheet,
            "translationX",
            if (visible) 0.0f else bottomSheet!!.width.toFloat())
        layoutAnimator.interpolator = AccelerateDecelerateInterpolator()
        layoutAnimator.duration = 250
        val dimAnimator = ObjectAnimator.ofFloat(dimOverlay, "alpha", if(visible) 0.6f else 0.0f)
        dimAnimator.interpolator = AccelerateDecelerateInterpolator()
        dimAnimator.duration = 250
        dimAnimator.addListener(
        object : Animator.AnimatorListener {
            // Sets the start alpha and makes the overlay visible, because a previous hide may have
            // left it GONE.
            override fun onAnimationStart(animation: Animator) {
                dimOverlay?.alpha = if(visible) 0.0f else 0.6f
                dimOverlay?.visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animator) {
                // The overlay becomes GONE after hiding, so it no longer intercepts taps on the
                // map.
                if(!visible) dimOverlay?.visibility = View.GONE
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.playTogether(layoutAnimator, dimAnimator)
        animatorSet.start()
    }

    private fun setInfoVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the info layout's space reserved.
        infoLayout!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun updateRainRangeLabel(value: Int) {
        // Looks up by frame count, and a value with no matching FrameInterval leaves the label
        // unchanged.
        val interval = FrameInterval.findByFrameCount(value)
        if (interval != null) {
            rainRangeChip!!.text = getString(R.string.weather_map_via_interval, interval.getIntervalValue())
        }
    }

    private fun updateIntervalLabel(value: Int) {
        // A duration value with no matching FrameDuration leaves the chip label unchanged.
        val duration = FrameDuration.findByDuration(value)
        if (duration != null) {
            intervalChip!!.text = getString(duration.labelRes)
        }
    }

    private fun updateOpacityLabel(value: Int) {
        // Minutes with no matching TimeStep leave the opacity label unchanged.
        val step = TimeStep.findByMinutes(value)
        if (step != null) {
            opacityChip!!.text = getString(R.string.weather_map_opacity, step.getDisplayLabel())
        }
    }

    private fun updateThemeIcon(systemDark: Boolean) {
        themeIcon!!.setImageResource(if (systemDark) R.drawable.ic_map_theme_dark else R.drawable.ic_map_theme_light)
    }

    private fun updateThemeLabel(theme: MapTheme) {
        themeChip!!.text = getString(theme.resId)
    }

    private fun updateLocationChipIcon(value: Boolean) {
        // The chip icon reflects getLocationChipState: on for true and off for false.
        if (value) {
            locationChip!!.setChipIconResource(R.drawable.ic_map_location_on)
        } else {
            locationChip!!.setChipIconResource(R.drawable.ic_map_location_off)
        }
    }

    private fun applyMapTheme(theme: MapTheme) {
        updateThemeLabel(theme)
        // FOLLOW_THEME reads the current night mode each time a theme value arrives, and each
        // theme sets the map style and the weather layer to the same dark flag.
        when(theme) {
            MapTheme.MAP_LIGHT -> {
                mapController!!.setDarkStyle(false)
                mapController!!.applyWeatherLayer(false)
            }
            MapTheme.MAP_DARK -> {
                mapController!!.setDarkStyle(true)
                mapController!!.applyWeatherLayer(true)
            }
            MapTheme.FOLLOW_THEME -> {
                val dark = AppUtils.isDarkMode(requireContext())
                mapController!!.setDarkStyle(dark)
                mapController!!.applyWeatherLayer(dark)
            }
        }
    }

    private fun createThemedContext(): Context {
        // Wraps the fragment's current context with the AppTheme_WeatherMap style for
        // onCreateView.
        return ContextThemeWrapper(context, R.style.AppTheme_WeatherMap)
    }

    companion object
}
