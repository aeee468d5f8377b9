/*
 * Shows precipitation stations on a map, with a spinner in the action bar that picks the hour
 * window, and lets the user add, remove and open saved localities. onViewCreated builds the action
 * bar, spinner and map controller. Once the map reports ready, onMapReady observes the view
 * model's precipitation data, station list, events and loading flag, and routes each to the
 * controller or to snackbars. The location button runs a chain of checks: permission, then
 * location enabled, then a settings request whose resolution returns through onActivityResult with
 * request code 2. The map camera is kept in precipitationViewModel.station, so onSaveInstanceState
 * and onActivityCreated can restore it.
 */
package app.calbevex

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import eu.lansario.weather.R
import eu.lansario.weather.dto.PrecipitationStationData
import eu.lansario.weather.ui.activities.MainActivity
import eu.lansario.weather.ui.activities.PrecipitationHistoryActivity
import eu.lansario.weather.utils.PrecipitationData

import app.config.LocationUtils2
import app.config.AppUtils
import app.dialog.ConfirmDialogFragment
import app.dialog.LocationInputDialog
import app.dialog.UserLocationDialog
import app.location.LocationRequest2
import app.location.LocationFactory
import app.location.LocationSettingsRequest2
import model.UserLocation
import app.map.WeatherMapController2
import app.geo.GeoPoint
import app.widget.viewmodel.PrecipitationViewModel
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.WeatherDataViewModel

import kotlinx.coroutines.delay

class PrecipitationMapFragment : BaseFragment() {

    /**
     * The view references are nullable because they exist only between onViewCreated and
     * onDestroyView, and the code reaches them with !! in that window.
     */
    private var spinner: Spinner? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var fab: FloatingActionButton? = null
    private var mapContainer: FrameLayout? = null
    private var stationNameView: TextView? = null

    /**
     * Holds only the indefinite retry snackbar, so that dismissSnackbar can hide it once data
     * arrives; short message snackbars are not stored.
     */
    private var snackbar: Snackbar? = null
    private var mapController: WeatherMapController2? = null
    /**
     * Set by the weather-data observer and null until the first emission; moveMapToLocation
     * reports location_null while it is null.
     */
    private var lastLocation: Location? = null

    /**
     * All three view models are scoped to this fragment through viewModels(), so their state
     * outlives configuration changes but not the fragment.
     */
    private val locationViewModel: WeatherDataViewModel by viewModels()
    private val precipitationViewModel: PrecipitationViewModel by viewModels()
    private val stationViewModel: SettingsViewModel2 by viewModels()

    /**
     * Registered as a field initializer so that registration happens while the fragment is being
     * constructed; the granted flag goes to onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { onPermissionResult(it) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both the spinner and the main layout are inflated through this themed inflater so that
        // they take that style's attributes.
        val themedInflater = inflater.cloneInContext(
            ContextThemeWrapper(context, R.style.Base_Theme_DrawerArrowToggle_Common)
        )

        // Inflated with no parent because the spinner is placed into the action bar as its custom
        // view in onViewCreated, not into this fragment's layout.
        spinner = themedInflater.inflate(R.layout.spinner, null)
            .findViewById(R.id.spinner_nav)

        return themedInflater.inflate(R.layout.precipitation_map, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onViewCreated runs before this callback, so mapController already exists here; the
        // camera saved in onSaveInstanceState is reapplied.
        mapController!!.setInitialCamera(precipitationViewModel.station)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 2 is the request code passed to startIntentSenderForResult in onResolutionResult; every
        // other code is left to the superclass.
        if (requestCode != 2) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        if (resultCode == Activity.RESULT_OK) {
            observeUserLocation()
        } else {
            showMessageResource(R.string.location_null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume asks the view model to refresh, and the view model decides whether a refresh
        // is due.
        precipitationViewModel.refreshIfDue()
    }

    /**
     * This can run when no view exists, which is why the controller is null-checked. The camera
     * is kept in the view model so it can be restored later.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (mapController != null) {
            precipitationViewModel.station = mapController!!.getCameraState()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These params place the spinner at the end of the action bar at full height.
        val params = ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.END
        }

        fab = view.findViewById(R.id.location)
        coordinatorLayout = view.findViewById(R.id.coordinator_layout)
        requireActivity().setTitle(R.string.app_precipitation)
        // Casting to MainActivity requires the fragment to be hosted by that activity; any other
        // host throws ClassCastException.
        val activity = (activity as MainActivity)
        val actionBar = activity.supportActionBar
        actionBar?.let {
            val alertColor = ContextCompat.getColor(requireActivity(), R.color.alert)
            it.setBackgroundDrawable(ColorDrawable(alertColor))
            it.setDisplayShowTitleEnabled(true)
            it.setCustomView(spinner, params)
            it.setDisplayShowCustomEnabled(true)
        }


       setHasOptionsMenu(false)

        val statusBarColor = ContextCompat.getColor(requireActivity(), R.color.alert)
        requireActivity().window.statusBarColor = statusBarColor

        val adapter = ArrayAdapter.createFromResource(
            requireActivity(), R.array.precipitation_array,
            R.layout.spinner_item
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner!!.adapter = adapter
        // Preselects the last window without animation. With four entries in
        // precipitation_hour_lengths, lastIndex is 3.
        spinner!!.setSelection(
            (resources.getIntArray(R.array.precipitation_hour_lengths).lastIndex),
            false
        )
        spinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // The map is cleared first and the new window is stored. After 100 ms the cached
                // value is redrawn, with no reload. For example, choosing pos 1 sets windowHours
                // to the second entry of precipitation_hour_lengths.
                lifecycleScope.launchWhenStarted {
                    mapController!!.showStations(emptyList(), 0)
                    precipitationViewModel.windowHours =
                        resources.getIntArray(R.array.precipitation_hour_lengths)[pos]
                    delay(100)
                    // The fragment may have stopped during the delay, so the redraw is skipped
                    // unless it is still at least STARTED.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        showPrecipitationData(precipitationViewModel.precipitationData.value)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        stationNameView = view.findViewById(R.id.station_name_text_view)

        fab!!.setOnClickListener { onLocationButtonClick(it) }
        mapContainer = view.findViewById(R.id.map_container)
        swipeRefresh = view.findViewById(R.id.swipe_refresh)
        swipeRefresh!!.setColorSchemeColors(
            ContextCompat.getColor(requireActivity(), R.color.colorAccentLight)
        )
        // Pull-to-refresh is turned off; the widget serves only as a loading indicator, driven by
        // onRefreshingChanged.
        swipeRefresh!!.isEnabled = false

        // One controller is created per view. Taps on a user location open the remove dialog,
        // locality taps open history and long presses open the add dialog. The observers wait for
        // onMapReady so that nothing is drawn before the map can take it.
        mapController = WeatherMapController2(requireContext()).apply {
            initMapFragment(mapContainer, childFragmentManager, MAP_KEY) { onMapReady() }
            setUserLocationClickListener { showRemoveLocationDialog(it) }
            setLocalitySelectedListener { openPrecipitationHistory(it) }
            setLongClickListener { onAddLocationRequested(it) }
        }

        // Any permission request emitted by stationViewModel starts the rationale and permission
        // flow.
        stationViewModel.locationPermissionRequest.observe(viewLifecycleOwner){onPermissionRequested(it)}
    }

    companion object {
        private const val MAP_KEY = "map"
    }

    private fun onMapReady() {
        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed and
        // are attached again on the next map-ready callback.
        precipitationViewModel.precipitationData.observe(viewLifecycleOwner, ::onPrecipitationChanged)
        precipitationViewModel.savedStations.observe(viewLifecycleOwner, ::onStationListChanged)
        precipitationViewModel.events.observe(viewLifecycleOwner, ::showStationTitle)

        precipitationViewModel.loading.observe(viewLifecycleOwner, ::onRefreshingChanged)

        // Location is observed right away only if permission was already granted; otherwise it
        // waits for the button or permission flow.
        if (LocationUtils2.hasFineLocationPermission(requireContext())) {
            observeUserLocation()
        }
    }

    private fun onStationListChanged(stationList: List<UserLocation>?) {
        stationList?.let(::setStationList)
    }

    private fun setStationList(stationList: List<UserLocation>) {
        mapController!!.updateLocations(stationList)
    }

    private fun openPrecipitationHistory(stationKey: String) {
        // The locality key is passed to the history screen under the extra name STATION_ID_KEY.
        startActivity(Intent(activity, PrecipitationHistoryActivity::class.java)
            .putExtra("STATION_ID_KEY", stationKey))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }


    private fun releaseViews() {
        // Detaches the listeners and clears the map so that they do not act on a destroyed view.
        spinner!!.onItemSelectedListener = null
        mapController!!.clear()
        snackbar = null
        fab!!.setOnClickListener(null)
    }

    private fun observeUserLocation() {
        // This method runs from onMapReady, the permission result and the settings result, so
        // earlier observers are removed to avoid duplicate callbacks.
        locationViewModel.weatherData.removeObservers(viewLifecycleOwner)
        locationViewModel.weatherData.observe(viewLifecycleOwner) {
            // Null weather data clears lastLocation as well.
            lastLocation = it?.location
            refreshLocationState()
        }
    }

    private fun showStationTitle(title: String?){
        // Each title from the events stream is formatted into station_title_format and shown as a
        // long snackbar.
        showMessageText(getString(R.string.station_title_format, title))
    }

    private fun showStationData(precipitation: PrecipitationData, hoursWindow: Int) {
        mapController!!.showStations(precipitation.stationData, hoursWindow)
        // Only the first station's timestamp is shown. An empty list leaves the previous text in
        // place.
        val first = precipitation.stationData.firstOrNull()
        if (first != null) {
            stationNameView?.text = AppUtils.formatRelativeDate(
                requireContext(), first.properties.timestamp
            )
        }
    }

    private fun showPrecipitationData(precipitation: PrecipitationData?) {
        // A null value is treated as a failed parse and brings up the indefinite retry snackbar
        // instead of drawing.
        if (precipitation != null) {
            dismissSnackbar()
            showStationData(precipitation, precipitationViewModel.windowHours)
        } else {
            showRetrySnackbar()
        }
    }

    private fun dismissSnackbar() = snackbar?.takeIf {it.isShown}?.dismiss()

    private fun showRetrySnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar up until new data dismisses it or the user taps
        // retry.
        snackbar = Snackbar.make(
            coordinatorLayout!!, R.string.precipitation_parse_error, Snackbar.LENGTH_INDEFINITE
        ).setAction(R.string.retry) {
            onRetryClicked(it)
        }.also(Snackbar::show)
    }

    private fun onRetryClicked(view: View) {
        // The map is cleared before reloading so that stale stations are not shown while the new
        // data loads.
        mapController!!.showStations(emptyList(), 0)
        precipitationViewModel.loadPrecipitation()
    }

    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            // If permission is granted but location is off, the settings request runs; a denial
            // shows only a notice.
            if (LocationUtils2.isLocationEnabled(requireContext()))
                observeUserLocation()
            else
                requestLocationSettings()
        } else {
            AppUtils.showSnackbarNotice(coordinatorLayout!!)
        }
    }

    private fun updateMapLocation(animate: Boolean) {
        // The animate flag is the inverse of locationShown. The first emission passes true; once
        // onLocationEnabledChanged sets locationShown, later emissions pass false.
        mapController!!.updateUserLocation(animate, lastLocation, ::onLocationEnabledChanged)
    }

    private fun onLocationEnabledChanged(unit: Unit) {
        precipitationViewModel.locationShown = true
    }

    private fun refreshLocationState() {
        updateMapLocation(!precipitationViewModel.locationShown)
    }

    private fun onRefreshingChanged(loading: Boolean?) {
        if (loading != null) {
            swipeRefresh!!.isRefreshing = loading
        }
    }

    private fun onLocationButtonClick(view: View) {
        onLocationClicked()
    }

    private fun onLocationClicked() {
        // Without permission, a consent dialog is shown. With permission, the map moves if
        // location is enabled, and otherwise the settings request runs.
        if (!LocationUtils2.hasFineLocationPermission(requireContext())) {
            ConfirmDialogFragment.newInstance(R.style.AppTheme_Dialog)
                .show(childFragmentManager, "location-consent")
        } else {
            if (LocationUtils2.isLocationEnabled(requireContext())) {
                moveMapToLocation()
            } else {
                requestLocationSettings()
            }

        }
    }

    private fun requestLocationSettings() {
        val locationRequest = LocationRequest2(
            102, 10000, 5000
        )
        val settingRequest = LocationSettingsRequest2(locationRequest)
        // The checker reports through onResolutionResult; success means the current settings
        // already satisfy the request, and nothing more is done.
        val inflator = LocationFactory.createSettingsChecker(requireContext())
            inflator.checkSettings(settingRequest, ::onResolutionResult)
    }

    private fun onResolutionResult(success: Boolean, sender: IntentSender?) {
        if (!success) {
            // A failure that comes with a sender launches the resolution under request code 2; a
            // failure without one shows location_null.
            sender?.let {
            startIntentSenderForResult(it,
             2, null, 0, 0, 0, null)
        } ?: showMessageResource(R.string.location_null)
        }
    }

    private fun showMessageText(text: String) {
        Snackbar.make(coordinatorLayout!!, text, Snackbar.LENGTH_LONG).show()
    }

    private fun showMessageResource(@StringRes resId: Int) {
        Snackbar.make(coordinatorLayout!!, resId, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The emitted value is ignored, so every emission starts the permission check.
     */
    private fun onPermissionRequested(unused: Boolean?) = checkLocationPermission()

    private fun checkLocationPermission() {
        AppUtils.showLocationPermissionRationale(this, coordinatorLayout!!, permissionLauncher)
    }

    private fun onAddLocationRequested(latLng: GeoPoint) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            LocationInputDialog.newInstance(latLng, R.style.AppTheme_Dialog_LocationAssignment)
                .show(childFragmentManager, "add_location")
        }
    }

    private fun onPrecipitationChanged(precipitationData: PrecipitationData?) {
        showPrecipitationData(precipitationData)
    }


    private fun moveMapToLocation() {
        val location = lastLocation
        // The camera moves, at zoom 10 over 3000 ms, only when lastLocation is known and lies
        // inside LocationUtils2.getSlovakiaBounds(); otherwise a short message explains why not.
        if (location != null) {
            val latLng = GeoPoint(location.latitude, location.longitude)
            if (LocationUtils2.getSlovakiaBounds().contains(latLng)) {
                mapController?.animateCamera(latLng, 10.0f, 3000)
            } else {
                Snackbar.make(coordinatorLayout!!, R.string.location_not_in_slovakia, Snackbar.LENGTH_SHORT)
                    .show()
            }
        } else {
            Snackbar.make(coordinatorLayout!!, R.string.location_null, Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun showRemoveLocationDialog(location: UserLocation) {
        // Locations without coordinates get no removal dialog.
        location.coordinates?.let {
            UserLocationDialog.newInstance(
                location, R.style.AppTheme_Dialog_LocationAssignment
            ).show(childFragmentManager, "remove_location")
        }
    }
}
