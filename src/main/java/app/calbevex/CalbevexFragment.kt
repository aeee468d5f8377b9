/*
 * Shows a swipeable pager of meteogram pages for locations and connects the activity-scoped
 * CalbevexViewModel to the toolbar, the pager, a search action mode, the favourite menu item and
 * several snackbars. onViewCreated runs before onActivityCreated, so the views and pager exist
 * before the observers registered there start using them. Page swipes send the index to the view
 * model, and the view model's page value moves the pager back. Chart highlight events from the
 * shared WeatherViewModel step the pager left or right. Location access runs from a permission
 * check to a location-settings check, then selects the closest location and observes location
 * data; results from the map, settings and configuration screens come back through
 * onActivityResult by request code.
 */
package app.calbevex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.viewpager.widget.ViewPager
import app.chart.ChartHighlight
import app.config.AppUtils
import app.config.ImageCache
import app.config.LocationUtils2
import app.dialog.ConfirmDialog
import app.dialog.ConfirmDialogFragment
import app.location.LocationFactory
import app.location.LocationRequest2
import app.location.LocationSettingsRequest2
import logging.Logger
import app.ui.cards.StationArrayAdapter
import app.weather.model.CalbevexEntity
import app.widget.viewmodel.CalbevexViewModel
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.WeatherViewModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import eu.lansario.weather.R
import eu.lansario.weather.configuration.CalbevexConfigurationActivity
import eu.lansario.weather.customAutocomplete.CustomAutoCompleteView
import eu.lansario.weather.ui.activities.CalbevexMapActivity
import eu.lansario.weather.ui.view.FixedViewPager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import weather.chart.CalbevexPagerAdapter
import weather.chart.CalbevexType

class CalbevexFragment : BaseFragment() {
    /**
     * Activity-scoped, so every fragment in the same activity sees the same locations, search
     * results and one-shot events.
     */
    private val calbevexViewModel by activityViewModels<CalbevexViewModel>()
    /**
     * Scoped to the activity, so its navigation events are shared with other fragments of the same
     * activity. The settings view model is scoped to this fragment.
     */
    private val locationViewModel by activityViewModels<WeatherViewModel>()
    private val settingsViewModel by viewModels<SettingsViewModel2>()

    /**
     * View references stay null until onViewCreated and setupToolbar assign them; most uses
     * dereference them with !!, so they must run only after those steps.
     */
    private var coordinatorLayout: CoordinatorLayout? = null
    private var viewPager: FixedViewPager? = null
    private var hintText: TextView? = null
    /**
     * Created in onActivityCreated, filled by the search-results observer, and attached to the
     * autocomplete field in setupSearchView.
     */
    private var searchAdapter: StationArrayAdapter? = null
    /**
     * Holds the loading snackbar only while it is on screen; its onDismissed callback resets the
     * field to null, so a later show builds a fresh one.
     */
    private var snackbar: Snackbar? = null
    /**
     * Null until onCreateOptionsMenu runs; until then updateFavouriteIcon only logs.
     */
    private var favouriteMenuItem: MenuItem? = null
    /**
     * Set only when the map result carries the locality extra, and consumed and cleared by the
     * next onResume.
     */
    private var pendingLocationId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflating through a themed clone applies CalbevexTheme to this layout whatever theme
        // the host activity uses.
        val view = inflater.cloneInContext(ContextThemeWrapper(context, R.style.CalbevexTheme))
            .inflate(R.layout.layout_calbevex_content, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the hint click listener and the pager listener when the view is destroyed;
        // hintText must already have been set by setupToolbar.
        detachPageListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Built before the observers so that search results arriving at once have an adapter to
        // fill.
        searchAdapter = StationArrayAdapter(requireActivity(), R.layout.dropdown_item_dark, R.id.label)
        // The dark-mode flag is read from the current context configuration every time the
        // activity is created.
        calbevexViewModel.setDarkMode(AppUtils.isDarkMode(requireContext()))
        // Each result replaces the adapter's items, and a null result clears them.
        calbevexViewModel.getSearchResults().observe(viewLifecycleOwner) { result ->
            searchAdapter!!.setItems(result.orEmpty())
        }

        // A null location is ignored; otherwise the toolbar hint shows its name and the star
        // matches its favourite flag.
        calbevexViewModel.getCurrentLocation().observe(viewLifecycleOwner) { location ->
            if (location != null) {
                hintText!!.text = location.name
                updateFavouriteIcon(location.favourite)
            }
        }

        // The value is used as a pager index, and a changed index also fires onPageSelected, which
        // reports it back through setLocationIndex.
        calbevexViewModel.getLocationsLiveData().observe(viewLifecycleOwner) { page ->
            viewPager!!.currentItem = page
        }

        // Delivers the result of a favourite toggle; a null name is shown as an empty string in
        // the message.
        calbevexViewModel.getFavouriteLocation().observe(viewLifecycleOwner, { result ->
            if (result != null) {
                updateFavouriteIcon(result.favourite)
                showFavouriteSnackbar(result.name.orEmpty(), result.favourite)
            }
        })

        // Message events arrive as string resource ids and are shown as long snackbars.
        calbevexViewModel.getMessageEvents().observeInt(viewLifecycleOwner, this::showSnackbar)
        // A null loading state counts as false, which hides the indefinite loading snackbar.
        calbevexViewModel.getLoadingState().observe(viewLifecycleOwner) { setFavouriteSnackbarVisible(it == true) }
        // Each trigger shows the hint dialog under a fixed tag and then turns auto refresh on in
        // the view model.
        calbevexViewModel.getRefreshTriggerLive().observe(viewLifecycleOwner) {
            ConfirmDialog.newInstance(R.style.WeatherTheme_Dialog_Alert).show(childFragmentManager, "calbevex-hint-dialog")
            calbevexViewModel.enableAutoRefresh()
        }
        // Emits after setShareCalbevexTypes has stored a selection, which hands the chosen
        // meteograms to the share intent.
        calbevexViewModel.getShareableTypes().observe(viewLifecycleOwner, ::shareMeteograms)

        locationViewModel.navigationEvents.observe(viewLifecycleOwner) {
            when (it) {
                // Steps one page back with animation; ViewPager clamps out-of-range indices, so
                // LEFT on page 0 stays on page 0.
                ChartHighlight.LEFT -> viewPager!!.setCurrentItem(viewPager!!.currentItem - 1, true)
                ChartHighlight.RIGHT -> viewPager!!.setCurrentItem(viewPager!!.currentItem + 1, true)
                // A null event does nothing.
                null -> {}
            }
        }

        settingsViewModel.locationPermissionRequest.observe(viewLifecycleOwner) {
            // The permission launcher is passed in so that the rationale flow can start the real
            // permission request.
            AppUtils.showLocationPermissionRationale(this, coordinatorLayout!!, permissionLauncher)
        }

        // Location data is observed here only if fine-location permission is already granted;
        // otherwise observeData runs after a later grant or settings fix.
        if (LocationUtils2.hasFineLocationPermission(requireContext())) observeData()
    }

    override fun onResume() {
        super.onResume()
        val hasPermission = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // refresh receives true only when permission is granted and location services are on;
        // either one alone gives false.
        val locationEnabled = LocationUtils2.isLocationEnabled(requireContext())
        // onActivityResult runs before onResume, so a locality picked on the map is stored first
        // and applied here. It replaces the refresh for this resume only, and clearing it makes
        // the next resume load normally again.
        if (pendingLocationId != null) {
            calbevexViewModel.updateLocality(pendingLocationId!!)
            pendingLocationId = null
        } else {
            calbevexViewModel.refresh(hasPermission && locationEnabled)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        coordinatorLayout = view.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
        viewPager = view.findViewById<FixedViewPager>(R.id.viewPager)
        // Must run before onActivityCreated's observers, which use viewPager and hintText.
        setupToolbar(view)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The options menu is inflated from R.menu.calbevex.
        inflater.inflate(R.menu.calbevex, menu)
        favouriteMenuItem = menu.findItem(R.id.menu_favourite)
        // The current location's favourite flag is applied as soon as the menu exists, because
        // icon updates made earlier were skipped while the item was null.
        calbevexViewModel.getCurrentLocation().value?.let { updateFavouriteIcon(it.favourite) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true; any other id falls through to the superclass.
        return when (item.itemId) {
            R.id.menu_favourite -> {
                calbevexViewModel.toggleLocationFavourite()
                true
            }

            R.id.calbevex_configuration -> {
                // A RESULT_OK from the configuration screen finishes and restarts the activity in
                // onActivityResult.
                startActivityForResult(
                    Intent(activity, CalbevexConfigurationActivity::class.java),
                    configRequestCode
                )
                true
            }

            R.id.menu_map_location -> {
                openMap()
                true
            }

            R.id.update_current_location -> {
                // The same call is used by the loading snackbar's retry action.
                calbevexViewModel.updateFromLastLocation()
                true
            }

            R.id.grant_location_permission -> {
                // Runs the same permission, settings and closest-location chain as the permission
                // launcher.
                checkLocationAndLoad()
                true
            }

            R.id.calbevex_share_selection -> {
                showCalbevexChooser()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are dispatched by the request codes defined in the companion object.
        when (requestCode) {
            REQUEST_CHECK_SETTINGS -> {
                if (resultCode == Activity.RESULT_OK) {
                    // With location now enabled, the closest location is selected and location
                    // data observed, the same as a direct grant.
                    calbevexViewModel.selectClosestLocation(true)
                    observeData()
                } else {
                    showSnackbar(R.string.calbevex_location_not_enabled)
                }
            }

            REQUEST_LOCATION -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A null data intent is ignored; a data intent without the extra only logs a
                    // warning.
                    if (data != null) {
                        if (data.hasExtra("meteogramlocality")) {
                            // The id is stored rather than applied, and onResume applies it in
                            // place of a refresh; -1 is the fallback if the extra is not an int.
                            pendingLocationId = data.getIntExtra("meteogramlocality", -1)
                        } else {
                            Logger.warn("Received invalid locationId")
                        }
                    }
                }
            }

            configRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Finishing and relaunching with the same intent rebuilds the activity so the
                    // new configuration takes effect; a detached fragment does nothing.
                    activity?.let { a ->
                        a.finish()
                        a.startActivity(a.intent)
                    }
                }
            }
        }
    }

    private fun detachPageListeners() {
        hintText!!.setOnClickListener(null)
        viewPager?.removeOnPageChangeListener(pageChangeListener)
    }

    private fun observeData() {
        // The observer is empty: observing only keeps the LiveData active while the view lifecycle
        // is started.
        calbevexViewModel.getLocationLiveData().observe(viewLifecycleOwner) { }
    }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                if (LocationUtils2.isLocationEnabled(requireContext())) {
                    calbevexViewModel.selectClosestLocation(true)
                    observeData()
                } else {
                    requestLocationSettings()
                }
            } else {
                // Permission request was denied.
                AppUtils.showSnackbarNotice(coordinatorLayout!!)
            }
        }

    private fun setupSearchView(autoComplete: CustomAutoCompleteView, mode: ActionMode) {
        // Every edit sends the full text as the filter, and the results come back to searchAdapter
        // through the observer in onActivityCreated.
        autoComplete.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(value: Editable?) {
                calbevexViewModel.setFilterString(value.toString())
            }
        })
        // A click looks up the station at that adapter position and loads it if it is present. In
        // every case it hides the field and ends the action mode.
        autoComplete.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, _ ->
                val station = searchAdapter!!.getItem(position)
                if (station != null) {
                    calbevexViewModel.updateLocality(station.id)
                }

                autoComplete.visibility = View.GONE
                mode.finish()
            }

        autoComplete.setAdapter(searchAdapter)
    }

    private fun setupToolbar(view: View) {
        // The custom toolbar view holding the hint text is inflated here with no parent, and is
        // attached as the action bar's custom view below.
        val actionBarView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_calbevex_hint, null)

        (activity as AppCompatActivity).supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.colorAccent)))
            it.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_SHOW_HOME
            )
            it.customView = actionBarView
        }

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true)

        requireActivity().window.statusBarColor = ContextCompat.getColor(view.getContext(), R.color.colorAccent)
        // Keeps one page on each side of the current page alive.
        viewPager!!.offscreenPageLimit = 1
        val pageMargin = resources.getDimensionPixelSize(R.dimen.page_margin_width)
        viewPager!!.pageMargin = pageMargin
        // The child fragment manager makes the page fragments children of this fragment.
        viewPager!!.adapter = CalbevexPagerAdapter(childFragmentManager, view.getContext())
        // The same listener instance is removed again in detachPageListeners.
        viewPager!!.addOnPageChangeListener(pageChangeListener)
        hintText = actionBarView.findViewById<TextView>(R.id.hint_text)
        hintText!!.setOnClickListener { startSearchActionMode() }
    }

    private fun startSearchActionMode() {
        // Shared by both callbacks below: set in onCreateActionMode and read in
        // onPrepareActionMode.
        var autoComplete: CustomAutoCompleteView? = null
        activity?.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                // The search bar is inflated with the dialog theme and becomes the action mode's
                // custom view.
                val dialogView = LayoutInflater.from(
                    ContextThemeWrapper(requireContext(), R.style.WeatherTheme_Dialog)
                ).inflate(R.layout.layout_location_search_toolbar, null)
                autoComplete = dialogView.findViewById<CustomAutoCompleteView>(R.id.autoComplete)
                setupSearchView(autoComplete!!, mode)
                mode.setCustomView(dialogView)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                // Focuses the field and opens the keyboard; if the field was never created,
                // nothing happens.
                autoComplete?.let { autoComplete ->
                    autoComplete.requestFocus()
                    AppUtils.showKeyboard(activity, autoComplete)

                    // Runs in the view's lifecycle scope, so it is cancelled when the view is
                    // destroyed. After 200 ms it waits for at least STARTED and then clears the
                    // text, which through the text watcher also resets the filter to an empty
                    // string.
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(200)
                        whenStarted { autoComplete.setText("") }
                    }
                }
                return true
            }

            // Action items are consumed without any action.
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {}
        })
    }

    private fun showSnackbar(@StringRes messageId: Int) {
        // Both snackbar helpers post a long snackbar on the coordinator layout, which must already
        // be assigned.
        Snackbar.make(coordinatorLayout!!, messageId, Snackbar.LENGTH_LONG).show()
    }

    private fun showSnackbarText(text: String) {
        Snackbar.make(coordinatorLayout!!, text, Snackbar.LENGTH_LONG).show()
    }

    private fun showCalbevexChooser() {
        val items = CalbevexType.values()
        // Labels follow CalbevexType.values() order. applySelectedMeteograms relies on a dialog
        // index being the same as the enum position.
        val itemsList = Array<CharSequence>(items.size) { "" }
        for (i in itemsList.indices) {
            itemsList[i] = getString(items[i].labelRes)
        }

        // All boxes start unchecked, and selectedValues records checked indices in click order:
        // checking 0 then 2 gives [0, 2], and unchecking 0 leaves [2].
        val checkedItems = BooleanArray(itemsList.size)
        val selectedValues = ArrayList<Int>()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.share_meteograms))
            .setMultiChoiceItems(
                itemsList, checkedItems
            ) { _, which, isChecked ->
                if (isChecked) {
                    selectedValues.add(which)
                } else if (selectedValues.contains(which)) {
                    // Boxing the index makes this remove the matching element rather than the
                    // entry at that position.
                    selectedValues.remove(Integer.valueOf(which))
                }
            }
            .setPositiveButton(R.string.accept) { dialog, _ ->
                applySelectedMeteograms(itemsList, selectedValues)
                // Accepting hands over the collected indices; aborting discards them.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.abort) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun applySelectedMeteograms(itemsList: Array<CharSequence>, selectedValues: ArrayList<Int>) {
        // An empty selection shows a notice and reopens the chooser, so the user can only leave
        // with a selection or by aborting.
        if (selectedValues.isEmpty()) {
            // Nothing selected
            showSnackbar(R.string.message_calbevex_no_selection)
            showCalbevexChooser()
        } else {
            val items = CalbevexType.values()
            // Keys are taken in enum order, so a selection of [2, 0] gives the keys of entries 0
            // and 2 in that order, not in click order.
            val keys = Array(items.size) { items[it].key }
            val selectedKeys = mutableListOf<String>()
            for (i in itemsList.indices) {
                if (selectedValues.contains(i)) {
                    selectedKeys.add(keys[i])
                }
            }
            // The view model later emits the matching entities through getShareableTypes, which
            // calls shareMeteograms.
            calbevexViewModel.setShareCalbevexTypes(selectedKeys)
        }
    }

    /** Sends the images of the chosen meteograms to an app the user picks. */
    private fun shareMeteograms(meteograms: List<CalbevexEntity>?) {
        val context = requireContext()
        // Entities without an image path are dropped, and paths whose cached file is not a regular
        // file are filtered out.
        val images = meteograms.orEmpty().mapNotNull { it.imagePath }.map { ImageCache.getFileFromUri(it) }.filter { it.isFile }
        // When nothing is left, the same no-selection notice as an empty choice is shown.
        if (images.isEmpty()) {
            showSnackbar(R.string.message_calbevex_no_selection)
            return
        }
        // Files are exposed as content URIs under the package name plus ".fileprovider", which
        // must match a FileProvider authority declared for the app.
        val uris = ArrayList(images.map { FileProvider.getUriForFile(context, context.packageName + ".fileprovider", it) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/png")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.share_meteograms)))
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // Only page selection is handled; scroll callbacks are empty.
        override fun onPageSelected(position: Int) {
            calbevexViewModel.setLocationIndex(position)
        }
    }

    private fun showFavouriteSnackbar(name: String, added: Boolean) {
        // The location name is formatted into the added or removed message.
        val text = if (added) {
            getString(R.string.message_favourite_added, name)
        } else {
            getString(R.string.message_favourite_removed, name)
        }
        showSnackbarText(text)
    }

    private fun checkLocationAndLoad() {
        // Without permission a consent dialog is shown; with permission but location off, the
        // settings check runs; otherwise the closest location is loaded.
        if (!LocationUtils2.hasFineLocationPermission(requireContext())) {
            // Request location permission - check rationale first
            ConfirmDialogFragment.newInstance(R.style.WeatherTheme_Dialog_Alert).show(childFragmentManager, "location-consent")
        } else {
            // Start loading station
            if (!LocationUtils2.isLocationEnabled(requireContext())) {
                requestLocationSettings()
            } else {
                calbevexViewModel.selectClosestLocation(true)
                observeData()
            }
        }
    }

    private fun requestLocationSettings() {
        // The request values are passed to LocationRequest2 as given and only feed the settings
        // check.
        val locationRequest = LocationRequest2(
            102,
            10 * 1000L,
            5 * 1000L
        )
        val settingsRequest = LocationSettingsRequest2(locationRequest)
        // When the check fails and offers a resolution, the resolution is started so its result
        // returns as REQUEST_CHECK_SETTINGS; without a resolution a notice is shown.
        LocationFactory.createSettingsChecker(requireContext()).checkSettings(settingsRequest) { success, intentSender ->
            if (!success) {
                // Show the resolution dialog and check the result
                // in onActivityResult().
                if (intentSender != null) {
                    startIntentSenderForResult(
                        intentSender,
                        REQUEST_CHECK_SETTINGS,
                        null,
                        0,
                        0,
                        0,
                        null
                    )
                } else {
                    showSnackbar(R.string.calbevex_location_not_enabled)
                }
            }
        }
    }

    private fun updateFavouriteIcon(favourite: Boolean) {
        favouriteMenuItem?.let {
            // A favourite gets the filled star and the remove title; otherwise the outlined star
            // and the add title.
            if (favourite) {
                it.setIcon(R.drawable.ic_star_white_24dp)
                it.setTitle(R.string.menu_favourite_remove)
            } else {
                it.setIcon(R.drawable.ic_star_border_white_24dp)
                it.setTitle(R.string.menu_favourite_add)
            }
        } ?: run {
            Logger.info("Favourite icon not updated")
        }
    }

    /**
     * Show or hide the indefinite snackbar with a retry button that starts loading the last requested locality.
     *
     * @param visible `true` to display the snackbar if it is not visible, `false` to hide it
     */
    private fun setFavouriteSnackbarVisible(visible: Boolean) {
        if (visible) {
            // One snackbar is reused while it is on screen, so repeated loading signals do not
            // stack new ones.
            if (snackbar == null) {
                snackbar = Snackbar.make(
                    coordinatorLayout!!,
                    R.string.loading_locality,
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(R.string.try_again) { calbevexViewModel.updateFromLastLocation() }
                    .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            super.onDismissed(transientBottomBar, event)
                            snackbar = null
                        }
                    })
            }

            snackbar!!.show()
        } else {
            // Hiding dismisses only a snackbar that is shown, and the dismissal callback then
            // clears the field.
            if (snackbar != null) {
                if (snackbar!!.isShown) {
                    snackbar!!.dismiss()
                }
            }
        }
    }

    private fun openMap() {
        // The chosen locality comes back as REQUEST_LOCATION and is applied on the following
        // resume.
        startActivityForResult(Intent(context, CalbevexMapActivity::class.java), REQUEST_LOCATION)
    }

    companion object {
        /**
         * The codes are distinct so that onActivityResult can tell the map, settings and
         * configuration results apart.
         */
        private const val REQUEST_LOCATION = 0
        private const val REQUEST_CHECK_SETTINGS = 2
        private const val configRequestCode = 3
    }
}
