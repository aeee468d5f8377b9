/*
 * Shows current weather for a list of stations in one RecyclerView, built by joining three
 * adapters in a ConcatAdapter, with two of them wrapped in two-column grid adapters on wide
 * screens. CurrentWeatherViewModel holds the shared state: the weather resource, loading flag,
 * sort mode, favourites and a boolean flag for the adapters. Observers push each of these into the
 * adapters, the title, the refresh spinner and the checked bottom-navigation item. The bottom
 * navigation picks the sort mode. A distance sort first checks the data, then permission, then
 * location settings, then the view model's location and coverage. When a step is interrupted,
 * pendingLocationCheck remembers it so that the next location fix finishes the sort.
 */
package app.calbevex

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.config.AppUtils
import app.config.DateTimeUtils
import app.config.LocationUtils2
import app.consent.mode.CurrentWeatherItem
import app.consent.mode.CurrentWeatherList
import app.consent.mode.SortingMode
import app.dialog.ConfirmDialogFragment
import app.grid.CompactGridAdapter
import app.grid.GridAdapter
import app.location.LocationFactory
import app.location.LocationRequest2
import app.location.LocationSettingsRequest2
import app.ui.cards.FavouritesAdapter
import app.ui.cards.StationListAdapter
import app.ui.cards.SummaryAdapter
import app.weather.model.Favorite
import app.widget.viewmodel.CurrentWeatherViewModel
import app.widget.viewmodel.SettingsViewModel2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar

import eu.lansario.weather.R
import eu.lansario.weather.ui.activities.CurrentWeatherMapActivity
import eu.lansario.weather.ui.activities.MainActivity
import eu.lansario.weather.ui.activities.WeatherHistoryActivity

import app.location.LocationResult2

import app.data.Resource
import app.data.ResourceStatus

class StationListFragment : BaseFragment() {

    companion object {
        /**
         * Request code used to launch the location-settings resolution in
         * onLocationSettingsResult; onActivityResult handles only this code and passes every other
         * code to the superclass.
         */
        private const val REQUEST_ENABLE_LOCATION = 2
    }

    /**
     * Set when a distance sort stops to ask for consent or location settings. Only
     * resumePendingLocation clears it, so an abandoned request stays pending until a later
     * location fix arrives.
     */
    private var pendingLocationCheck = false

    /**
     * The three adapters are created in setupRecyclerView; onDestroyView, updateAdapters and
     * applyFavoritesFilter use them with !!, so those paths must run only after onViewCreated.
     */
    private var alphabetAdapter: FavouritesAdapter? = null
    private var temperatureAdapter: StationListAdapter? = null
    private var distanceAdapter: SummaryAdapter? = null

    private var recyclerView: RecyclerView? = null
    private var bottomNavigation: BottomNavigationView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var loadingView: LinearLayout? = null
    /**
     * Anchors every snackbar, so showSnackbar or the permission helpers would throw
     * UninitializedPropertyAccessException if called before onViewCreated assigns it.
     */
    private lateinit var coordinatorLayout: CoordinatorLayout

    private val viewModel: CurrentWeatherViewModel by viewModels()
    /**
     * Kept as a field so that setupRecyclerView installs this same instance and onDestroyView can
     * clear it.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        refreshStations()
    }
    private val historyViewModel: SettingsViewModel2 by viewModels()

    /**
     * Registered while the fragment is being constructed, because the Activity Result API rejects
     * registration once the fragment is created; the rationale helper launches it and the answer
     * goes to onPermissionResult.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onPermissionResult(granted)
        }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Cloning the inflater with Theme_Weather makes the layout inflate with that theme,
        // whatever theme the host activity uses.
        val themedInflater =
                inflater.cloneInContext(
                        ContextThemeWrapper(
                                context,
                                R.style.Theme_Weather
                        )
                )
        return themedInflater.inflate(R.layout.fragment_list, container, false)
    }

    /**
     * On RESULT_OK, location is now enabled, so observing location lets the first fix resume a
     * pending distance sort; on cancel the flag stays set and a snackbar explains.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ENABLE_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                observeLocation()
            } else {
                showSnackbar(R.string.location_not_enabled)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Clears the adapter and navigation callbacks and detaches the adapter, so the destroyed view
     * hierarchy stops calling back into the fragment; the adapter objects themselves stay in their
     * fields.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        alphabetAdapter!!.setOnItemClick(null)
        alphabetAdapter!!.setOnFavouriteClick(null)
        temperatureAdapter!!.setOnCardClickListener(null)
        temperatureAdapter!!.setOnFavoriteClickListener(null)
        distanceAdapter!!.setOnHeaderClick(null)
        swipeRefreshLayout!!.setOnRefreshListener(null)

        recyclerView!!.adapter = null
        bottomNavigation!!.setOnNavigationItemSelectedListener(null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewLifecycleOwner is already valid here, because this callback runs after
        // onViewCreated, and observeViewModel ties every observer to it.
        observeViewModel(viewModel)
    }

    override fun onResume() {
        super.onResume()

        viewModel.refreshIfStale()

        // The daytime flags are recomputed on each resume, so a switch between day and night while
        // the screen was paused is applied to both adapters.
        alphabetAdapter?.setCompactMode(DateTimeUtils.isDaytimeNow())
        temperatureAdapter?.setHighlighted(DateTimeUtils.isDaytimeNow())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title starts with an empty time argument; submitStations fills in the data time once
        // a successful result arrives.
        requireActivity().setTitle(getString(R.string.main_screen_title, ""))

        val activity = getActivity() as MainActivity
        activity.supportActionBar
            ?.apply {
                setBackgroundDrawable(
                    ColorDrawable(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.material_green_500
                        )
                    )
                )
                setDisplayShowTitleEnabled(true)
                setDisplayShowCustomEnabled(false)
            }

        setHasOptionsMenu(false)

        requireActivity().window.setStatusBarColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.material_green_500
            )
        )

        recyclerView = view.findViewById(R.id.recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        loadingView = view.findViewById(R.id.progress_layout)
        coordinatorLayout = view.findViewById(R.id.main_coordinator)

        bottomNavigation = view.findViewById(R.id.bottom_navigation)
        bottomNavigation!!.setOnNavigationItemSelectedListener(
            { item: MenuItem -> onNavigationItemSelected(item) }
        )
        bottomNavigation!!.setSelected(false)

        setupRecyclerView()

        // Both the resource and its data are asserted non-null, so an emission without favourites
        // data throws here.
        viewModel.repositoryStatus.observe(viewLifecycleOwner) { stations ->
            updateAdapters(stations!!.data!!)
        }

        // Each emission shows the permission rationale, which launches permissionLauncher if the
        // user proceeds.
        historyViewModel.locationPermissionRequest.observe(viewLifecycleOwner) { met ->
            requestLocationPermission(met)
        }
    }

    /**
     * Sorting is refused until the weather resource is SUCCESS. The chosen mode is stored only in
     * the view model, and its sortMode observer then checks the matching navigation item.
     */
    private fun applySort(mode: SortingMode) {
        if (!hasSuccessfulData()) {
            showLocationError()
            return
        }
        viewModel.setSortMode(mode)
    }

    // Returns true once location is available, even if sorting by distance is then refused.
    private fun ensureLocation(): Boolean {
        if (!LocationUtils2.hasFineLocationPermission(requireContext())) {
            pendingLocationCheck = true
            ConfirmDialogFragment.newInstance(R.style.Theme_Weather_Dialog)
                .show(childFragmentManager, "location-consent")
            return false
        }

        if (!LocationUtils2.isLocationEnabled(requireContext())) {
            pendingLocationCheck = true
            requestLocationSettings()
            return false
        }
        trySortByDistance()
        return true
    }

    private fun refreshData() {
        viewModel.refresh()
    }

    /**
     * A null list is ignored, so the title and the adapters keep their previous contents; the same
     * list goes to all three adapters.
     */
    private fun submitStations(stations: List<CurrentWeatherItem>?, time: String) {
        if (stations == null) return

        requireActivity().setTitle(getString(R.string.main_screen_title, time))

        distanceAdapter?.setItems(stations)
        alphabetAdapter?.setItems(stations)
        temperatureAdapter?.replaceStations(stations)
    }

    private fun resumePendingLocation() {
        if (pendingLocationCheck) {
            pendingLocationCheck = false
            trySortByDistance()
        }
    }

    /**
     * A null value counts as unsuccessful, so sorting and the map stay blocked until the first
     * successful emission.
     */
    private fun hasSuccessfulData(): Boolean =
        viewModel.mergedWeather.value?.status == ResourceStatus.SUCCESS

    /**
     * Converts the width in pixels to dp. For example, 1600 px at density 2.0 gives 800 dp, which
     * is at least 580 and selects the grid layout, while 1080 px at density 2.625 gives about 411
     * dp, which selects the single column.
     */
    private fun isWideScreen(): Boolean {
        val display = requireActivity().windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = resources.displayMetrics.density
        val dpWidth = outMetrics.widthPixels / density

        return dpWidth >= 580f
    }

    /**
     * Removing the observers first keeps repeated calls from observeViewModel, onPermissionResult
     * and onActivityResult from stacking observers, each of which would retry the sort.
     */
    private fun observeLocation() {
        viewModel.locationProvider.removeObservers(viewLifecycleOwner)
        viewModel.locationProvider.observe(viewLifecycleOwner) { handleLocation(it) }
    }

    private fun handleLocation(result: LocationResult2) {
        // Only a result that has a last location can finish a pending distance sort; an empty
        // result leaves the flag set.
        if (result.lastLocation != null) {
            resumePendingLocation()
        }
    }

    /**
     * The returned value tells BottomNavigationView whether to select the item. Alphabet and
     * temperature always return true, even when applySort refuses, while distance returns the
     * result of selectDistanceSort.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.navigation_normal -> {
            applySort(SortingMode.ALPHABET)
            true
        }

        R.id.navigation_minimum -> selectDistanceSort()

        R.id.navigation_maximum -> {
            applySort(SortingMode.TEMPERATURE)
            true
        }

        else -> false
    }

    private fun updateAdapters(current: List<Favorite>) {
        alphabetAdapter!!.updateFavourites(current)
        temperatureAdapter!!.updateFavorites(current)
    }

    private fun requestLocationPermission(message: Boolean?) {
        AppUtils.showLocationPermissionRationale(
            this,
            coordinatorLayout,
            permissionLauncher
        )
    }

    /**
     * When permission is granted and location is on, location is observed at once; when location
     * is off, the settings check runs first. A denial shows a notice, and pendingLocationCheck is
     * left unchanged in both cases.
     */
    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            if (LocationUtils2.isLocationEnabled(requireContext())) {
                observeLocation()
            } else {
                requestLocationSettings()
            }
        } else {
            AppUtils.showSnackbarNotice(coordinatorLayout)
        }
    }

    private fun setRefreshing(isLoading: Boolean) {
        swipeRefreshLayout!!.setRefreshing(isLoading)
    }

    /**
     * The daytime flag is read once here for the adapter constructors; onResume updates it later.
     * Both layouts order the sections as temperature cards, then the summary header, then the
     * alphabet list.
     */
    private fun setupRecyclerView() {
        swipeRefreshLayout!!.setColorSchemeColors(
            ContextCompat.getColor(requireActivity(), R.color.material_green_500)
        )
        swipeRefreshLayout!!.setOnRefreshListener(refreshListener)

        val isDaytimeHour = DateTimeUtils.isDaytimeHour()
        alphabetAdapter = FavouritesAdapter(isDaytimeHour)
        alphabetAdapter?.setOnItemClick { item -> openStationHistory(item) }
        alphabetAdapter?.setOnFavouriteClick { item -> toggleAlphabetFavorite(item) }

        val useFahrenheit = DateTimeUtils.isDaytimeHour()
        temperatureAdapter = StationListAdapter(useFahrenheit)
        temperatureAdapter?.setOnCardClickListener { item -> openTemperatureHistory(item) }
        temperatureAdapter?.setOnFavoriteClickListener { item -> toggleTemperatureFavorite(item) }

        distanceAdapter = SummaryAdapter()
        distanceAdapter?.setOnHeaderClick { openWeatherMap() }

        if (isWideScreen()) {
            // On wide screens the two card adapters are wrapped in grid adapters with a span of 2,
            // and the summary adapter sits between them unwrapped.
            recyclerView!!.setAdapter(
                    ConcatAdapter(
                            CompactGridAdapter(
                                    requireContext(),
                                    temperatureAdapter!!,
                                    2
                            ),
                            distanceAdapter,
                            GridAdapter(requireContext(), alphabetAdapter!!, 2)
                    )
            )
        } else {
            recyclerView!!.setAdapter(
                    ConcatAdapter(temperatureAdapter, distanceAdapter, alphabetAdapter)
            )
        }

        recyclerView!!.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView!!.setItemAnimator(
                DefaultItemAnimator().apply {
                    // Newly inserted rows fade in over 500 ms.
                    setAddDuration(500)
                }
        )
    }

    private fun openStationHistory(item: CurrentWeatherItem) {
        val intent: Intent =
                Intent(context, WeatherHistoryActivity::class.java).apply {
                    // WeatherHistoryActivity receives the station through the "stationId" extra.
                    putExtra("stationId", item.stationId)
                }
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.abc_fade_out)
    }

    private fun toggleAlphabetFavorite(item: CurrentWeatherItem) {
        // Both card lists report a favourite toggle as the same selectStation call on the view
        // model.
        viewModel.selectStation(item.stationId)
    }

    private fun openTemperatureHistory(item: CurrentWeatherItem) {
        val intent: Intent =
                Intent(context, WeatherHistoryActivity::class.java).apply {
                    putExtra("stationId", item.stationId)
                }
        startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.abc_fade_out)
    }

    private fun toggleTemperatureFavorite(item: CurrentWeatherItem) {
        viewModel.selectStation(item.stationId)
    }

    /**
     * The map opens only once successful data exists; otherwise the same location-error snackbar
     * as sorting is shown.
     */
    private fun openWeatherMap() {
        if (!hasSuccessfulData()) {
            showLocationError()
            return
        }
        val intent: Intent = Intent(activity, CurrentWeatherMapActivity::class.java)
        startActivity(intent)
    }

    private fun showStations(stations: CurrentWeatherList) {
        // A successful result hides the progress layout and reveals the list before the data is
        // submitted.
        loadingView!!.visibility = View.GONE
        recyclerView!!.visibility = View.VISIBLE

        submitStations(stations.items, stations.formatTime(requireActivity()))
    }

    private fun showLocationError() {
        showSnackbar(R.string.location_error)
    }

    private fun requestLocationSettings() {
        // Builds a settings request and asks LocationFactory's checker whether the device meets
        // it; the answer arrives asynchronously in onLocationSettingsResult.
        val locationRequest = LocationRequest2(102, 10000L, 5000L)

        val settingsRequest = LocationSettingsRequest2(locationRequest)
        val checker = LocationFactory.createSettingsChecker(requireContext())

        checker.checkSettings(settingsRequest) { isSatisfied, resolution ->
            onLocationSettingsResult(isSatisfied, resolution)
        }
    }

    /**
     * Satisfied settings need no further step. A resolution opens the system dialog, whose result
     * comes back to onActivityResult with REQUEST_ENABLE_LOCATION; without a resolution only a
     * snackbar is shown.
     */
    private fun onLocationSettingsResult(
        isSatisfied: Boolean,
        resolution: IntentSender?
    ) {
        if (isSatisfied) {
            return
        }

        if (resolution != null) {
            startIntentSenderForResult(
                resolution,
                REQUEST_ENABLE_LOCATION,
                null,
                0,
                0,
                0,
                null
            )
        } else {
            showLocationDisabledMessage()
        }
    }

    private fun showLocationDisabledMessage() {
        showSnackbar(R.string.location_not_enabled)
    }

    private fun showSnackbar(@StringRes messageRes: Int) {
        Snackbar.make(coordinatorLayout, messageRes, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * On an error the progress layout replaces the list, and the title loses its time argument.
     */
    private fun showError() {
        loadingView!!.visibility = View.VISIBLE
        recyclerView!!.visibility = View.GONE
        requireActivity().setTitle(getString(R.string.main_screen_title, ""))
    }

    /**
     * Distance sorting needs successful data first; after that, ensureLocation decides the result.
     */
    private fun selectDistanceSort(): Boolean {
        if (!hasSuccessfulData()) {
            showLocationError()
            return false
        }
        return ensureLocation()
    }

    /**
     * The checks run in order: a known location first, then coverage. Only when both pass is
     * DISTANCE stored, and each failure shows its own snackbar.
     */
    private fun trySortByDistance(): Boolean {
        if (!viewModel.hasLocation()) {
            showLocationDisabledMessage()
            return false
        }

        if (!viewModel.isWithinCoverage) {
            showSnackbar(R.string.location_out_of_coverage)
            return false
        }

        viewModel.setSortMode(SortingMode.DISTANCE)
        return true
    }

    private fun observeViewModel(viewModel: CurrentWeatherViewModel) {
        viewModel.mergedWeather.observe(viewLifecycleOwner) { state ->
            handleResourceState(state)
        }

        // Location is observed here only when permission is already granted; otherwise
        // onPermissionResult or onActivityResult starts observing it later.
        if (LocationUtils2.hasFineLocationPermission(requireContext())) {
            observeLocation()
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            onRefreshingChanged(it)
        }

        viewModel.sortMode.observe(viewLifecycleOwner) {
            updateSortSelection(it)
        }

        // The flag is asserted non-null and passed to applyFavoritesFilter.
        viewModel.recentStations.observe(viewLifecycleOwner) {
            applyFavoritesFilter(it!!)
        }
    }

    /**
     * LOADING changes nothing here, because the spinner follows the separate loading LiveData; a
     * SUCCESS with null data also leaves the screen unchanged.
     */
    private fun handleResourceState(state: Resource<CurrentWeatherList>?) {
        if (state == null) return

        when (state.status) {
            ResourceStatus.SUCCESS -> {
                state.data?.let(::showStations)
            }
            ResourceStatus.ERROR -> {
                showError()
            }
            ResourceStatus.LOADING -> Unit
        }
    }

    private fun onRefreshingChanged(refreshing: Boolean?) {
        refreshing?.let(::setRefreshing)
    }

    /**
     * Keeps the checked navigation item in step with the view model. Because the observer delivers
     * the current value when it starts, the check mark is restored when the view is recreated.
     */
    private fun updateSortSelection(mode: SortingMode?) {
        if (mode == null) return

        when (mode) {
            SortingMode.ALPHABET ->
                bottomNavigation!!.menu.findItem(R.id.navigation_normal).setChecked(true)

            SortingMode.TEMPERATURE ->
                bottomNavigation!!.menu.findItem(R.id.navigation_maximum).setChecked(true)

            SortingMode.DISTANCE ->
                bottomNavigation!!.menu.findItem(R.id.navigation_minimum).setChecked(true)
        }
    }

    /**
     * The same boolean goes to both setCompact on the alphabet adapter and setUseFahrenheit on the
     * temperature adapter.
     */
    private fun applyFavoritesFilter(showFavoritesOnly: Boolean) {
        alphabetAdapter!!.setCompact(showFavoritesOnly)
        temperatureAdapter!!.setUseFahrenheit(showFavoritesOnly)
    }

    /**
     * Invoked by the swipe gesture through refreshListener; the spinner stops when the view
     * model's loading value turns false.
     */
    private fun refreshStations() {
        refreshData()
    }
}
