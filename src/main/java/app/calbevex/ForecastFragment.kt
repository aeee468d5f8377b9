/*
 * Shows text weather forecasts for six fixed localities, one tab each, and can share chosen days
 * of the selected locality as plain text. Tab selection tells the view model which locality is
 * chosen. Its selectedLocality and forecasts live data both feed handleUiState, which fills the
 * adapter with that locality's entries or shows the empty view. Swipe-to-refresh and onResume ask
 * the view model to reload. The share menu item finds the selected locality's entry, lets the user
 * tick days when there is more than one, and sends the text through a chooser.
 */
package app.calbevex

import eu.lansario.weather.R

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.config.AppUtils
import forecast.ForecastResponse
import forecast.LocalityForecast
import app.data.Resource
import app.data.ResourceStatus
import app.ui.cards.ForecastAdapter
import app.widget.viewmodel.LocalityViewModel2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

class ForecastFragment : BaseFragment3() {

    /**
     * These view references are filled in onCreateView and read with !! afterwards, so every
     * method that uses them relies on onCreateView having run for the current view.
     */
    private var emptyView: LinearLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ForecastAdapter? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var tabLayout: TabLayout? = null

    /**
     * by viewModels() creates the view model lazily on first access and scopes it to this
     * fragment, so it outlives a recreated view.
     */
    private val viewModel: LocalityViewModel2 by viewModels()

    /**
     * This runs after onCreateView and onViewCreated, so viewLifecycleOwner exists and the adapter
     * is set before any observed value reaches handleUiState.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed. A
        // recreated view then gets exactly one pair of them.
        // The forecasts may arrive before the saved locality, so its arrival shows them too.
        viewModel.selectedLocality.observe(viewLifecycleOwner) { selectTabFor(it); handleUiState(viewModel.forecasts.value) }
        viewModel.forecasts.observe(viewLifecycleOwner) { handleUiState(it) }
    }

    /**
     * This is only called because onCreateView calls setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.toolbar_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflating through the themed wrapper makes the layout use AppTheme whatever theme the
        // hosting activity has.
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.AppTheme)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        val view = localInflater.inflate(R.layout.calbevex, container, false)
        val params = ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.START
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        recyclerView = view.findViewById(R.id.listView)
        swipeRefresh = view.findViewById(R.id.swipeRefresh)
        emptyView = view.findViewById(R.id.empty_view)
        tabLayout = view.findViewById(R.id.tabLayout)

        requireActivity().setTitle(R.string.title_calbevex)
        // supportActionBar is null when the activity's theme has no action bar, hence the check
        // below.
        val actionBar = (activity as AppCompatActivity).supportActionBar

        if (actionBar != null) {
            val colorDrawable = ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.primaryColor))
            actionBar.setBackgroundDrawable(colorDrawable)
            actionBar.setDisplayShowCustomEnabled(false)
            actionBar.setDisplayShowTitleEnabled(true)
        }

        setHasOptionsMenu(true)

        // Scrollable mode lets the six tabs keep their natural width instead of being squeezed
        // into the screen.
        tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE

        // The order of these tabs fixes the positions used in onTabSelected and selectTabFor, so
        // all three must change together. The first tab added to an empty TabLayout becomes
        // selected, but the listener is attached later, so no selectLocality call comes from it.
        tabLayout!!.addTab(
            tabLayout!!.newTab().apply {
                setIcon(R.drawable.location)
                setText(R.string.pref_locality_NO00002)
            }
        )

        tabLayout!!.addTab(
            tabLayout!!.newTab().apply {
                setIcon(R.drawable.mountain)
                setText(R.string.pref_locality_NO00013)
            }
        )

        tabLayout!!.addTab(
            tabLayout!!.newTab().apply {
                setIcon(R.drawable.beach)
                setText(R.string.pref_locality_NO00028)
            }
        )

        tabLayout!!.addTab(
            tabLayout!!.newTab().apply {
                setIcon(R.drawable.city)
                setText(R.string.pref_locality_NO00004)
            }
        )

        tabLayout!!.addTab(
            tabLayout!!.newTab().apply {
                setIcon(R.drawable.cruise)
                setText(R.string.pref_locality_NO00006)
            }
        )

        tabLayout!!.addTab(
            tabLayout!!.newTab().apply {
                setIcon(R.drawable.ic_lifeguard)
                setText(R.string.pref_locality_NO00010)
            }
        )

        // Tapping the tab that is already selected ends in onTabReselected, which does nothing, so
        // it does not reselect the locality. A select() from selectTabFor on a different tab lands
        // in onTabSelected and passes back the key that was just observed.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> viewModel.selectLocality(getString(R.string.pref_locality_NO00002_key))
                    1 -> viewModel.selectLocality(getString(R.string.pref_locality_NO00013_key))
                    2 -> viewModel.selectLocality(getString(R.string.pref_locality_NO00028_key))
                    3 -> viewModel.selectLocality(getString(R.string.pref_locality_NO00004_key))
                    4 -> viewModel.selectLocality(getString(R.string.pref_locality_NO00006_key))
                    5 -> viewModel.selectLocality(getString(R.string.pref_locality_NO00010_key))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        requireActivity().window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.primaryColor)

        return view
    }

    /**
     * Detaching the adapter and the refresh listener stops the destroyed view from holding the
     * adapter and this fragment's method reference.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.recyclerView!!.adapter = null
        this.swipeRefresh!!.setOnRefreshListener(null)
    }

    /**
     * Only the share item is handled here, and everything else goes to the default handling.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId

        if (itemId == R.id.main_features_share) {
            shareSelectedForecasts()
            return true
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * This runs on every resume, and the view model decides whether the data is old enough to
     * reload.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshIfStale()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(activity)

        recyclerView!!.layoutManager = layoutManager

        val animator: RecyclerView.ItemAnimator = DefaultItemAnimator()
        // Only insertions take 500 ms, and removals, moves and changes keep the default durations.
        animator.addDuration = 500

        recyclerView!!.itemAnimator = animator
        adapter = ForecastAdapter(requireActivity())

        recyclerView!!.adapter = adapter

        swipeRefresh!!.setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.primaryColor))
        // The gesture turns the spinner on itself, and setLoading(false) in handleUiState turns it
        // off once the status becomes SUCCESS or ERROR.
        swipeRefresh!!.setOnRefreshListener(this::refreshForecasts)
    }

    /**
     * This is the reverse of the mapping in onTabSelected. An unknown key gives -1, getTabAt(-1)
     * returns null, and no tab changes. A null locality returns at once.
     */
    private fun selectTabFor(locality: String?) {
        if (locality == null) return

        val i = when (locality) {
            getString(R.string.pref_locality_NO00002_key) -> 0
            getString(R.string.pref_locality_NO00013_key) -> 1
            getString(R.string.pref_locality_NO00028_key) -> 2
            getString(R.string.pref_locality_NO00004_key) -> 3
            getString(R.string.pref_locality_NO00006_key) -> 4
            getString(R.string.pref_locality_NO00010_key) -> 5
            else -> -1
        }

        tabLayout!!.getTabAt(i)?.select()
    }

    /**
     * Both observers call this, so it must cope with either value being missing. Example: SUCCESS
     * arrives with data while selectedLocality is still null, so the empty view shows. Then the
     * locality arrives, the observer in onActivityCreated calls this again, and the list appears.
     */
    private fun handleUiState(resource: Resource<ForecastResponse>?) {
        if (resource == null) return
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                setLoading(false)
                if (resource.data != null && viewModel.selectedLocality.value != null) {
                    showForecastFor(resource.data, viewModel.selectedLocality.value!!)
                } else {
                    showEmptyState()
                }
            }
            // Loading only turns on the spinner, and the entries already shown stay visible until
            // the result arrives.
            ResourceStatus.LOADING -> setLoading(true)
            ResourceStatus.ERROR -> {
                setLoading(false)
                showEmptyState()
            }
        }
    }

    private fun setLoading(isLoading: Boolean) {
        swipeRefresh!!.isRefreshing = isLoading
    }

    /**
     * The empty view is hidden first, and showEmptyState shows it again when no entry matches.
     */
    private fun showForecastFor(data: ForecastResponse, selectedLocality: String) {
        emptyView!!.visibility = View.GONE

        // The list shows the selected locality's entry, or the empty view when the response has none.
        val forecast = data.localities.firstOrNull { it.locality == selectedLocality }
        if (forecast != null) {
            adapter!!.setItems(forecast.forecasts)
        } else {
            showEmptyState()
        }
    }

    /**
     * Clearing the adapter keeps another locality's entries from staying under the empty view.
     */
    private fun showEmptyState() {
        adapter!!.clearItems()
        emptyView!!.visibility = View.VISIBLE
    }

    private fun refreshForecasts() {
        viewModel.refreshLocalities()
    }

    /**
     * This reads the current value without waiting for a load. data is null before any response or
     * when the resource carries none. false leaves the moon rise and set lines out of the shared
     * text.
     */
    private fun shareSelectedForecasts() {
        val forecasts = viewModel.forecasts.value?.data

        if (forecasts == null) {
            Snackbar.make(coordinatorLayout!!, getString(R.string.data_not_yet_retrieved), Snackbar.LENGTH_SHORT).show()
            return
        }

        selectLocality(forecasts, false)
    }

    /**
     * When the response has no entry for the selected locality, nothing is shown and no message
     * appears.
     */
    private fun selectLocality(weatherForecast: ForecastResponse, includeMoonRiseMoonSet: Boolean) {
        val textForecastLocalityObject = weatherForecast.localities.firstOrNull { it.locality == viewModel.selectedLocality.value }

        if (textForecastLocalityObject != null) {
            showShareDialog(textForecastLocalityObject, includeMoonRiseMoonSet)
        }
    }

    /**
     * The locality key maps to its display title, and an unknown key gives null, so nothing is
     * shared.
     */
    private fun showShareDialog(textForecastLocalityObject: LocalityForecast, includeMoonRiseMoonSet: Boolean) {
        val resourceIdForecastTitle = when (textForecastLocalityObject.locality) {
            getString(R.string.pref_locality_NO00002_key) -> R.string.pref_locality_NO00002
            getString(R.string.pref_locality_NO00013_key) -> R.string.pref_locality_NO00013
            getString(R.string.pref_locality_NO00028_key) -> R.string.pref_locality_NO00028
            getString(R.string.pref_locality_NO00004_key) -> R.string.pref_locality_NO00004
            getString(R.string.pref_locality_NO00006_key) -> R.string.pref_locality_NO00006
            getString(R.string.pref_locality_NO00010_key) -> R.string.pref_locality_NO00010
            else -> null
        }

        if (resourceIdForecastTitle != null) {
            val options = textForecastLocalityObject.forecasts.size

            // With exactly one entry the dialog is skipped and index 0 is shared directly.
            if (options == 1) shareForecast(textForecastLocalityObject, includeMoonRiseMoonSet, resourceIdForecastTitle, listOf(0))
            else {
                // list holds the ticked indexes in the order the user ticked them. remove is given
                // an Int element, so Kotlin removes that value, not the item at that position.
                val list: MutableList<Int> = ArrayList()
                val optionValues = Array<CharSequence>(options) { "" }
                val areOptionsChecked = BooleanArray(options)

                for (optionIndex in 0 until options) {
                    optionValues[optionIndex] = AppUtils.describeDayPlain(requireActivity(), textForecastLocalityObject.forecasts[optionIndex].date!!)
                    areOptionsChecked[optionIndex] = false
                }

                val builder = MaterialAlertDialogBuilder(requireContext())
                builder.setTitle(resources.getString(R.string.only_one_day))
                builder.setMultiChoiceItems(optionValues, areOptionsChecked) { _, indexSelected, isChecked ->
                    if (isChecked) {
                        list.add(indexSelected)
                    } else if (list.contains(indexSelected)) {
                        list.remove(indexSelected)
                    }
                }.setPositiveButton(R.string.share) { dialogInterface, _ ->

                    if (list.size == 0) {
                        Snackbar.make(coordinatorLayout!!, this.resources.getString(R.string.select_option), Snackbar.LENGTH_SHORT).show()
                        dialogInterface.dismiss()
                    } else shareForecast(textForecastLocalityObject, includeMoonRiseMoonSet, resourceIdForecastTitle, list)
                }.setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }.show()
            }
        }
    }

    /**
     * The loop walks the entries in forecast order and keeps those whose index is in the list. The
     * output follows date order, whatever order the days were ticked in. Example: ticking 2 and
     * then 0 gives the list [2, 0], and the text holds entry 0 and then entry 2.
     */
    private fun shareForecast(textForecastLocalityObject: LocalityForecast, includeMoonRiseMoonSet: Boolean, resourceIdForecastTitle: Int, forecastsToBeShared: List<Int>) {

        val sb = StringBuilder()

        for (index in textForecastLocalityObject.forecasts.indices) {
            if (forecastsToBeShared.contains(index)) {
                sb.append(formatForecastEntry(textForecastLocalityObject, includeMoonRiseMoonSet, index))
            }
        }

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // The message is the prolog, a space, the locality title, a newline, the chosen entries
        // and then the epilog.
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.resources.getString(R.string.fullCollection_prolog) + " " + this.getString(resourceIdForecastTitle) + "\n" + sb + this.resources.getString(R.string.fullCollection_epilog))
        // The chooser makes the user pick the receiving app on each share.
        startActivity(Intent.createChooser(sendIntent, this.resources.getString(R.string.fullCollection_title_share_via)))
    }

    /**
     * Each entry is the day line, an optional moon line, the forecast text, the footer and a blank
     * line that separates it from the next entry.
     */
    private fun formatForecastEntry(textForecastLocalityObject: LocalityForecast, includeMoonRiseMoonSet: Boolean, index: Int): StringBuilder {
        val sb = StringBuilder()

        sb.append(AppUtils.describeDayPlain(requireActivity(), textForecastLocalityObject.forecasts[index].date!!))
        sb.append("\n")

        if (includeMoonRiseMoonSet) {
            sb.append(textForecastLocalityObject.forecasts[index].moonRiseMoonSet)
            sb.append("\n")
        }

        // HTML text is parsed with fromHtml, and appending the result to a StringBuilder keeps its
        // characters but drops its styling, so the shared text is plain.
        sb.append(if (textForecastLocalityObject.forecasts[index].isHtml) HtmlCompat.fromHtml(textForecastLocalityObject.forecasts[index].text!!, HtmlCompat.FROM_HTML_MODE_LEGACY) else textForecastLocalityObject.forecasts[index].text)
        sb.append("\n")
        sb.append(textForecastLocalityObject.forecasts[index].footer)
        sb.append("\n")
        sb.append("\n")

        return sb
    }

}
