/*
 * Shows a map of localities, follows the user's location on it and runs the permission and
 * location-settings flow behind the locate button. onViewCreated builds a MapController and
 * attaches its map fragment. When the map is ready, onMapReady starts observing localities and, if
 * fine-location permission is already held, location results. Each location result goes to
 * updateUserLocation with a refresh flag taken from the activity-scoped LocalityViewModel, which
 * also keeps the selected locality and camera position across view recreation. The locate button
 * branches three ways: a consent dialog without permission, a settings check when location is off,
 * or a camera move when a location is known.
 */
package app.calbevex

import eu.lansario.weather.R

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.config.AppUtils
import app.config.LocationUtils2
import app.dialog.ConfirmDialogFragment
import app.geo.GeoPoint
import app.location.LocationFactory
import app.location.LocationRequest2
import app.location.LocationSettingsRequest2
import app.location.LocationResult2
import logging.Logger
import app.map.MapController
import app.model.Locality
import app.widget.viewmodel.LocalityViewModel
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.WeatherDataViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

class CalbevexMapFragment : BaseFragment() {
    private var coordinatorLayout: CoordinatorLayout? = null
    private var mapContainer: FrameLayout? = null
    private var fab: FloatingActionButton? = null

    /**
     * Set in onViewCreated and nulled in onDestroyView, so every use goes through ?. and does
     * nothing while no view exists.
     */
    private var calbevexView: MapController? = null

    /**
     * The location and settings models are fragment-scoped, while localityViewModel is
     * activity-scoped so its loaded flag, selection and camera state outlive this fragment's view.
     */
    private val locationViewModel: WeatherDataViewModel by viewModels()
    private val localityViewModel: LocalityViewModel by activityViewModels()
    private val chartViewModel: SettingsViewModel2 by viewModels()

    /**
     * Holds the latest location result, or null before the first one or after a result without a
     * location; moveToLocation reads it.
     */
    private var lastLocation: Location? = null

    /** Permission launcher for modern Activity Result API */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onPermissionResult(isGranted) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ab = (activity as AppCompatActivity).supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setHomeButtonEnabled(true)
            ab.title = resources.getString(R.string.title_calbevex)
            // The up arrow is wrapped and tinted with the primary text colour; the !! requires the
            // arrow drawable to resolve.
            val upIcon = DrawableCompat
                .wrap(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_arrow_back_24dp
                    )!!
                )
                .apply {
                    DrawableCompat.setTint(
                        this,
                        AppUtils.getPrimaryTextColor(requireContext())
                    )
                }
            ab.setHomeAsUpIndicator(upIcon)
        }

        mapContainer = view.findViewById(R.id.mapContainer)
        fab = view.findViewById<FloatingActionButton>(R.id.fab).apply {
            setOnClickListener { onLocateClicked(it) }
        }

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)

        // onMapReady is passed as the ready callback, so locality and location observation wait
        // until the map exists.
        calbevexView = MapController(requireContext())
        calbevexView!!.attachMapFragment(mapContainer, childFragmentManager, "map", ::onMapReady)
        calbevexView!!.setLocalityCallback(::onLocalitySelected)

        // Any value emitted here shows the location permission rationale; the value itself is
        // never read.
        chartViewModel.locationPermissionRequest.observe(viewLifecycleOwner, ::onMapAction)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the listener drops the view's reference to this fragment. Nulling calbevexView
        // turns later callbacks that use it with ?. into no-ops after the view is gone.
        fab!!.setOnClickListener(null)
        calbevexView?.clear()
        calbevexView = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when the controller is already gone, so the model keeps the position
        // stored earlier.
        calbevexView?.also { localityViewModel.saveCameraPosition(it.getCameraPosition()) }
    }

    /** Inflates the layout with the toolbar theme applied */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The ToolbarTheme wrapper applies to every view inflated from this layout.
        val themedContext = ContextThemeWrapper(this.context, R.style.ToolbarTheme)
        return inflater.cloneInContext(themedContext).inflate(R.layout.calbevex_map_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This runs after onViewCreated, so calbevexView is already set when the saved camera is
        // applied.
        super.onActivityCreated(savedInstanceState)
        // Restore the saved camera state
        calbevexView?.setInitialCamera(localityViewModel.getCameraState())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the settings prompt started in onSettingsResult uses this code; any other request
        // goes to the base class.
        if (requestCode == REQUEST_CODE_SETTINGS_CHECK) {
            if (resultCode == Activity.RESULT_OK) {
                observeLocation()
            } else {
                // Location services disabled
                showSnackbar(R.string.location_unavailable_snackbar_message)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Localities are observed here rather than in onViewCreated so that setItems always has a map.
     * Without permission, location observation starts later from onPermissionResult or after the
     * settings prompt.
     */
    private fun onMapReady(unused: Unit) {
        // Observe the localities shown on the map
        localityViewModel.getLocalities().observe(viewLifecycleOwner, ::setLocalities)

        val context = requireContext()
        if (LocationUtils2.hasFineLocationPermission(context) == true)
            observeLocation()
    }

    /**
     * A null list is ignored, so the markers already on the map stay.
     */
    private fun setLocalities(localities: List<Locality>?) {
        if (localities != null) calbevexView?.setItems(localities)
    }

    private fun onLocalitySelected(locality: Locality): Unit {
        Logger.log("calbevexLocalitySelected ${locality.name}")
        // The selection is stored by name in the activity-scoped model.
        localityViewModel.select(locality.name)
    }

    private fun onMapAction(action: Boolean?) {
        AppUtils.showLocationPermissionRationale(this, coordinatorLayout!!, permissionLauncher)
    }

    private fun onLocateClicked(view: View?) = requestLocation()

    private fun observeLocation() {
        // The observer is removed before it is added again because observeLocation runs from
        // onMapReady, the permission result and the settings result. Without the removal,
        // updateLocation would be registered more than once.
        locationViewModel.weatherData.removeObservers(viewLifecycleOwner)
        locationViewModel.weatherData.observe(viewLifecycleOwner, ::updateLocation)
    }

    private fun updateLocation(data: LocationResult2?) {
        // A result without a location clears lastLocation, and the locate button then shows the
        // unavailable message.
        lastLocation = data?.location
        updateRefreshState()
    }

    private fun updateRefreshState() {
        // The refresh flag stays true only until onCalbevexLoaded marks the activity-scoped state
        // as loaded. Later location updates then move the marker without a refresh.
        val refresh = localityViewModel.isLoaded().not()
        // For example, the first result gives refresh = true. When onCalbevexLoaded sets loaded,
        // the next result gives refresh = false.
        refreshCalbevex(refresh)
    }

    /** Updates the user location on the map */
    private fun refreshCalbevex(refresh: Boolean) {
        calbevexView?.updateUserLocation(refresh, lastLocation, ::onCalbevexLoaded)
    }

    /**
     * Called by the controller through the callback passed in refreshCalbevex.
     */
    private fun onCalbevexLoaded(unused: Unit) =
        localityViewModel.setLoaded(true)

    private fun requestLocation() {
        val context = requireContext()
        // Missing permission shows the consent dialog. When permission is held, enabled location
        // moves the camera and disabled location starts a settings check.
        if (LocationUtils2.hasFineLocationPermission(context).not()) {
            ConfirmDialogFragment.newInstance(R.style.LocationConsentDialog)
                .show(childFragmentManager, Companion.TAG_CONSENT_DIALOG)
        } else {
            if (LocationUtils2.isLocationEnabled(context)) {
                moveToLocation()
            } else {
                checkLocationSettings()
            }
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // A grant starts location updates at once when location is on, or first asks to enable it.
        // A denial only shows a notice.
        if (isGranted) {
            val context = requireContext()
            if (LocationUtils2.isLocationEnabled(context)) {
                observeLocation()
            } else {
                checkLocationSettings()
            }
        } else {
            // Location permission denied
            AppUtils.showSnackbarNotice(coordinatorLayout!!)
        }
    }

    /** Checks if user has location services enabled; prompts if not */
    private fun checkLocationSettings() {
        // This request is used only to build the settings check; no updates are requested with it
        // here.
        val locationRequest = LocationRequest2(
            priority = 102,
            fastestInterval = 10000,
            maxWaitTime = 5000
        )
        val requestSettings = LocationSettingsRequest2(locationRequest)

        val context = requireContext()
        val settingsClient = LocationFactory.createSettingsChecker(context)
        // The answer arrives asynchronously in onSettingsResult.
        settingsClient.checkSettings(requestSettings, ::onSettingsResult)
    }

    private fun onSettingsResult(success: Boolean, resolution: IntentSender?) {
        // A success needs no action here. A failure with a resolution opens the system prompt,
        // whose answer returns to onActivityResult; a failure without one shows the unavailable
        // message.
        if (success.not()) {
            if (resolution != null)
            // Prompt user to enable location services
                startIntentSenderForResult(
                    resolution, REQUEST_CODE_SETTINGS_CHECK, null, 0, 0, 0, null
                )
            else
            // Location services disabled
                showSnackbar(R.string.location_unavailable_snackbar_message)
        }
    }

    private fun moveToLocation() {
        // Copied to a local so the null check holds for the reads that follow.
        val location = lastLocation
        if (location != null) {
            val lat = location.latitude
            val lng = location.longitude
            val latLng = GeoPoint(lat, lng)
            // Only points inside the region bounds animate the camera, at zoom 12 with duration
            // 3000. Points outside show a short notice instead.
            if (LocationUtils2.getSlovakiaRegionBounds().contains(latLng))
                calbevexView?.animateCamera(latLng, 12f, 3000)
            else
                Snackbar.make(coordinatorLayout!!, R.string.location_outside_slovakia_message, Snackbar.LENGTH_SHORT).show()
        } else {
            // LatLng unresolved
            Snackbar.make(coordinatorLayout!!, R.string.location_unavailable_snackbar_message, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the long duration, unlike the short notices in moveToLocation.
     */
    private fun showSnackbar(messageRes: Int) =
        Snackbar.make(coordinatorLayout!!, messageRes, Snackbar.LENGTH_LONG).show()

    companion object {
        // Tag under which the consent dialog is shown in the child fragment manager.
        private const val TAG_CONSENT_DIALOG: String = "location-consent"
        // Must match the check in onActivityResult, or the settings answer falls through to the
        // base class.
        private const val REQUEST_CODE_SETTINGS_CHECK: Int = 2
    }

}
