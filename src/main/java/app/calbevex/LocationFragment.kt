/*
 * Shows a map of weather stations and moves the camera to the user's position, handling the
 * location permission and device location settings along the way. Once the prefs view model
 * reports loaded, the map controller attaches its map fragment. Station results are then filtered
 * and drawn, and with fine permission the current location is observed. The FAB runs a chain of
 * checks: permission first, then whether location is enabled, then a settings check whose
 * resolution returns through onActivityResult. The camera position and the initialized flag live
 * in the view model, so they survive view recreation.
 */
package app.calbevex

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.viewModels
import app.config.AppUtils
import app.config.LocationUtils2 as LocationUtils
import app.consent.mode.CurrentWeatherItem
import app.data.ResourceStatus
import app.dialog.ConfirmDialogFragment
import app.geo.GeoPoint
import app.location.LocationFactory
import app.location.LocationRequest2
import app.location.LocationSettingsRequest2
import app.map.WeatherMapController
import app.widget.viewmodel.PrefsViewModel
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.WeatherDataViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import eu.lansario.weather.R
import eu.lansario.weather.ui.activities.WeatherHistoryActivity
import timber.log.Timber

class LocationFragment : BaseFragment() {
    /**
     * Created in onViewCreated and cleared in onDestroyView, so it is non-null only while the view
     * exists; the !! uses below rely on that.
     */
    private var mapController: WeatherMapController? = null
    /**
     * Last location from the weather data observer; it stays null until the first emission, and
     * loadNearbyStations reports location as unavailable while it is null.
     */
    private var currentLocation: Location? = null
    private var mapContainer: FrameLayout? = null
    private var fab: FloatingActionButton? = null
    private var coordinatorLayout: CoordinatorLayout? = null

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is started; the result is routed to onPermissionResult.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onPermissionResult(isGranted) }

    /**
     * Asks for a camera move only while locationViewModel.initialized is false; once
     * updateMapState's callback sets it, later calls pass updateCamera = false.
     */
    private fun refreshMapSettings() {
        updateMapState(updateCamera = !locationViewModel.initialized)
    }

    /**
     * ownerProducer returns this, so these view models are scoped to this fragment rather than to
     * the activity.
     */
    private val locationViewModel: PrefsViewModel by viewModels(
        ownerProducer = { this },
    )

    private val currentLocationViewModel: WeatherDataViewModel by viewModels(
        ownerProducer = { this },
    )

    private val localitySelectionViewModel: SettingsViewModel2 by viewModels(
        ownerProducer = { this },
    )

    private fun observeCurrentLocation() {
        // Removing earlier observers first stops repeated calls from stacking duplicate observers;
        // calls come from map ready, permission granted and settings resolved.
        currentLocationViewModel.weatherData.removeObservers(viewLifecycleOwner)
        currentLocationViewModel.weatherData.observe(viewLifecycleOwner) { locationResult ->
            currentLocation = locationResult?.location
            refreshMapSettings()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        locationViewModel.loaded.observe(viewLifecycleOwner) { enabled ->
            if (enabled) {
                // onActivityCreated runs after onViewCreated, so mapController is already built
                // here.
                mapController!!.apply {
                    attachMapFragment(mapContainer, childFragmentManager, MAP_FRAGMENT_TAG) { _ ->
                        locationViewModel.results.observe(viewLifecycleOwner) { resource ->
                            if (resource?.status == ResourceStatus.SUCCESS && resource.data != null) {
                                val items = resource.data

                                val cityName = items!!.formatTime(requireContext())

                                setTitleForLocality(cityName)

                                // locationViewModel.enabled is passed as the filter flag, so while
                                // it is true only stations with an icon are drawn.
                                showStations(items.items.toMutableList(), locationViewModel.active, locationViewModel.enabled)
                            }
                        }
                        // Without fine permission, location is not observed here;
                        // onPermissionResult or onActivityResult starts it later.
                        if (LocationUtils.hasFineLocationPermission(requireContext())) {
                            observeCurrentLocation()
                        }
                    }
                    setCompactMarkers(locationViewModel.granted)
                    // Restores the camera position stored by onSaveInstanceState.
                    setInitialCamera(locationViewModel.selected)
                }
            }
        }
        // Every emission of locationPermissionRequest shows the rationale again.
        localitySelectionViewModel.locationPermissionRequest.observe(viewLifecycleOwner) { _ ->
            AppUtils.showLocationPermissionRationale(this, coordinatorLayout!!, requestPermissionLauncher)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The code matches the one passed to startIntentSenderForResult in startLocationUpdates;
        // other request codes go to the superclass.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                observeCurrentLocation()
            } else {
                showSnackbar(R.string.msg_location_not_available)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.filter_stations, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_weather_map, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing and dropping the controller releases it with the view; onViewCreated creates a
        // fresh one next time.
        mapController?.clear()
        mapController = null
        coordinatorLayout = null
        fab = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.enable_selection -> locationViewModel.toggleEnabled()
            R.id.enable_visible -> locationViewModel.toggleActive()
            else -> return super.onOptionsItemSelected(item)
        }
        // Both handled items return true to mark the event consumed; any other item defers to
        // super.
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapController != null) {
            // Saved into the view model, which outlives the view, so setInitialCamera can restore
            // it when the map is attached again.
            locationViewModel.selected = mapController!!.cameraPosition
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fab = view.findViewById(R.id.fab)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        mapContainer = view.findViewById(R.id.map_container)
        // Without this, onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true)

        fab!!.setOnClickListener(this::onFabClicked)

        // Station taps on the map are routed to openStationHistory with the station id.
        mapController = WeatherMapController(requireContext()).apply {
            setLocalityCallback { stationId -> openStationHistory(stationId) }
        }
    }

    private fun onFabClicked(view: View) {
        requestLocation()
    }

    private fun openStationHistory(stationId: String) {
        Timber.i("localitySelected: $stationId")
        val settingsIntent = Intent(context, WeatherHistoryActivity::class.java)
        // WeatherHistoryActivity receives the station under the "stationId" key.
        settingsIntent.putExtra("stationId", stationId)
        startActivity(settingsIntent)
        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun loadNearbyStations() {
        val location = currentLocation
        if (location != null) {
            val loc = GeoPoint(location.latitude, location.longitude)
            // Only positions inside these bounds move the camera; a fix outside them shows the
            // outside-region message and leaves the map where it is.
            if (LocationUtils.getSlovakiaRegionBounds().contains(loc)) {
                mapController?.animateTo(loc, 10f, 3000)
            } else {
                Snackbar.make(coordinatorLayout!!, R.string.msg_outandesided_slovakia, Snackbar.LENGTH_SHORT).show()
            }
        } else {
            Snackbar.make(coordinatorLayout!!, R.string.msg_location_not_available, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks run in order: without fine permission the consent dialog is shown; with permission
     * and location enabled, loadNearbyStations runs; with permission but location off, the
     * settings check starts.
     */
    private fun requestLocation() {
        if (!LocationUtils.hasFineLocationPermission(requireContext())) {
            val confirmDialog = ConfirmDialogFragment.newInstance(R.string.msg_location_disabled_user_denied)
            confirmDialog.show(childFragmentManager, "location-consent")
        } else if (LocationUtils.isLocationEnabled(requireContext())) {
            loadNearbyStations()
        } else {
            startLocationUpdates()
        }
    }

    private fun showStations(items: List<CurrentWeatherItem>, currentWeather: Boolean, visible: Boolean) {
        mapController?.setItems(filterStations(items, visible), currentWeather)
    }

    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            if (LocationUtils.isLocationEnabled(requireContext())) {
                observeCurrentLocation()
            } else {
                startLocationUpdates()
            }
        } else {
            // A denial shows a notice instead of asking again.
            AppUtils.showSnackbarNotice(coordinatorLayout!!)
        }
    }

    private fun setTitleForLocality(cityName: String) {
        requireActivity().apply {
            title = getString(R.string.title_week_history, cityName)
        }
    }

    private fun startLocationUpdates() {
        val locationRequest = LocationRequest2(102, 10000L, 5000L)
        val settingsRequest = LocationSettingsRequest2(locationRequest)
        // On success nothing happens here. On failure, a resolvable intent sender is launched with
        // REQUEST_CHECK_SETTINGS so the user's answer arrives in onActivityResult; a failure with
        // no sender shows a snackbar.
        LocationFactory.createSettingsChecker(requireContext())
            .checkSettings(settingsRequest) { isSuccess, intentSender ->
                if (!isSuccess) {
                    if (intentSender != null) {
                        startIntentSenderForResult(intentSender, REQUEST_CHECK_SETTINGS, null, 0, 0, 0, null)
                    } else {
                        showSnackbar(R.string.msg_location_not_available)
                    }
                }
            }
    }

    private fun showSnackbar(@StringRes messageRes: Int) {
        Snackbar.make(coordinatorLayout!!, messageRes, Snackbar.LENGTH_LONG).show()
    }

    private fun updateMapState(updateCamera: Boolean) {
        // The callback marks the view model initialized, which turns off later camera moves
        // requested through refreshMapSettings.
        mapController?.updateUserLocation(updateCamera, currentLocation) {
            locationViewModel.initialized = true
        }
    }

    // When filtering, stations without an icon (null or 0) are left out
    private fun filterStations(items: List<CurrentWeatherItem>?, filter: Boolean): List<CurrentWeatherItem> {
        val filteredItems = ArrayList<CurrentWeatherItem>()
        // Callers must pass a non-null list; showStations always does.
        items!!.forEach { item ->
            val isValid = !filter || item.icon != null && item.icon != 0
            if (isValid) {
                filteredItems.add(item)
            }
        }
        return filteredItems
    }

    companion object {
        /**
         * Tag passed with childFragmentManager to attachMapFragment.
         */
        private const val MAP_FRAGMENT_TAG = "map"
        /**
         * Request code shared by startLocationUpdates and onActivityResult.
         */
        private const val REQUEST_CHECK_SETTINGS = 2
    }
}
