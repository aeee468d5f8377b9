/*
 * Shows the current weather warnings, grouped by region, in a list that supports pull-to-refresh,
 * empty and error states, permission prompts and sharing. State comes from the fragment-scoped
 * PermissionViewModel3 through four LiveData streams observed in onViewCreated: results, loading
 * flag, a banner message resource and a permission to request. Each stream feeds one handle*
 * method. The activity-scoped PermissionViewModel supplies a permission to launch, and its result
 * returns through handleLocationResult. Sharing flattens every region's warnings into one index
 * space for the dialog, and buildShareText maps the chosen indices back to per-region positions.
 */
package app.calbevex

import eu.lansario.weather.R

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiUrls
import app.config.AppUtils
import app.config.LocationUtils2
import app.data.Resource
import app.data.ResourceStatus
import app.dialog.PermissionRationaleDialog
import app.ui.cards.WarningsAdapter
import app.warning.RegionWarnings
import app.widget.viewmodel.PermissionViewModel
import app.widget.viewmodel.PermissionViewModel3
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import eu.lansario.weather.configuration.WarnConfigurationActivity

class WarningsFragment : BaseFragment() {

    /**
     * Every view field is bound in onViewCreated; touching one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WarningsAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var emptyView: LinearLayout
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var errorView: LinearLayout
    private lateinit var errorText: TextView
    private lateinit var errorIcon: ImageView

    /**
     * Fragment-scoped, so it lives as long as this fragment, not just its view.
     */
    private val viewModel: PermissionViewModel3 by viewModels()
    /**
     * Scoped to the host activity, so any caller in that activity using activityViewModels gets
     * this same instance.
     */
    private val secondViewModel: PermissionViewModel by activityViewModels()

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment is created; separate launchers route each result to its own
     * handler.
     */
    private val notificationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> handleNotificationResult(granted) }

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> handleLocationResult(granted) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater is cloned with a themed context so the layout's views resolve attributes
        // from this style overlaid on the activity theme.
        val theme = R.style.PreferenceThemeOverlay
        val inflaterClone = inflater.cloneInContext(ContextThemeWrapper(activity, theme))
        return inflaterClone.inflate(R.layout.warnings_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        coordinatorLayout = view.findViewById(R.id.coordinator_layout)
        recyclerView = view.findViewById(R.id.card_recycler_view)
        swipeRefresh = view.findViewById(R.id.swipe_container)
        emptyView = view.findViewById(R.id.empty_view)
        emptyIcon = view.findViewById(R.id.empty_icon)
        emptyText = view.findViewById(R.id.empty_text)
        progressBar = view.findViewById(R.id.progress_bar)
        errorView = view.findViewById(R.id.error_view)
        errorText = view.findViewById(R.id.error_text)
        errorIcon = view.findViewById(R.id.error_icon)

        requireActivity().setTitle(R.string.menu_warnings)

        // The host must be an AppCompatActivity; the cast is unchecked.
        val act = activity as AppCompatActivity
        act.supportActionBar?.let {
            it.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.material_blue_500)))
            it.setDisplayShowTitleEnabled(true)
            it.setDisplayShowCustomEnabled(false)
        }
        // Without this flag onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)

        requireActivity().window.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.material_blue_500)
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
        swipeRefresh.setOnRefreshListener(this::onRefreshRequested)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Items added to the list animate in over 500 ms.
        recyclerView.itemAnimator = DefaultItemAnimator().apply { addDuration = 500L }
        adapter = WarningsAdapter()
        recyclerView.adapter = adapter

        // Tapping the error text asks the view model to re-check permissions; tapping the error
        // icon clears the stored permission status instead.
        errorText.setOnClickListener(this::onErrorRetryClicked)
        errorIcon.setOnClickListener(this::onEmptyClicked)

        // Observers are tied to the view lifecycle, so callbacks stop once the views are destroyed
        // and never reach stale view fields.
        viewModel.mappedResult.observe(viewLifecycleOwner, this::handleResultState)
        viewModel.repositoryItems.observe(viewLifecycleOwner, this::handleLoading)
        viewModel.permissionTextRes.observe(viewLifecycleOwner, this::handleMessage)
        viewModel.permissionMessage.observe(viewLifecycleOwner, this::handlePermissionRequest)
        // A permission posted by the shared activity model is launched here; its result goes to
        // handleLocationResult.
        secondViewModel.requestedPermission.observe(viewLifecycleOwner) { requestCode ->
            launchPermission(requestCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so a notification setting changed outside the app while it
        // was away is picked up.
        viewModel.checkNotificationState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the links from the destroyed views to the adapter and this fragment's listener.
        recyclerView.adapter = null
        swipeRefresh.setOnRefreshListener(null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.warnings_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.configurationAction -> {
                // The request code lets onActivityResult refresh only when the configuration
                // screen returns RESULT_OK.
                startActivityForResult(
                    Intent(
                        activity, WarnConfigurationActivity::class.java
                    ),
                    WARNINGS_CONFIGURED
                )
            }
            R.id.shareAction -> {
                // Uses the last cached result; if nothing has been emitted yet, the action does
                // nothing.
                viewModel.mappedResult.value?.let { showSelectionDialog(it.data) }
            }
            R.id.aboutAlertsAction -> {
                try {
                    // Throws ActivityNotFoundException when no app can handle the view intent;
                    // that case shows a snackbar.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("${ApiUrls.baseUrl()}/${getString(R.string.google_play_url_path)}")
                        )
                    )
                } catch (ex: ActivityNotFoundException) {
                    Snackbar.make(coordinatorLayout, R.string.unknown_error, Snackbar.LENGTH_SHORT).show()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == WARNINGS_CONFIGURED && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    private fun refresh() {
        viewModel.refreshRepository()
    }

    private fun showWarnings(warnings: ArrayList<RegionWarnings>) {
        // The list is shown if at least one region has warnings; the warnObjects of all regions
        // are then concatenated in region order.
        val nonZero = warnings.count { it.getWarningCount() > 0 }
        if (nonZero > 0) {
            emptyView.visibility = View.INVISIBLE
            val wars = ArrayList(warnings.map {
                it.warnObjects
            }.flatten())
            adapter.setWarnings(wars)
        } else {
            // Plural quantity is the number of regions, e.g. two regions give the plural form with
            // "A, B" as the argument.
            emptyIcon.setImageResource(R.drawable.warning_none_icon)
            emptyText.text = resources.getQuantityString(R.plurals.no_new_warning, warnings.size,
                warnings.joinToString(", ") { it.region.name })
            emptyView.visibility = View.VISIBLE
            adapter.clearWarnings()
        }
    }

    private fun showError() {
        emptyIcon.setImageResource(R.drawable.no_connection_icon)
        emptyText.setText(R.string.no_connection)
        emptyView.visibility = View.VISIBLE
        adapter.clearWarnings()
    }

    /**
     * Drives both the swipe indicator and the standalone progress bar from one flag.
     */
    private fun setLoading(loading: Boolean) {
        swipeRefresh.isRefreshing = loading
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun showSelectionDialog(warnings: ArrayList<RegionWarnings>?) {
        if (warnings == null) {
            Snackbar.make(coordinatorLayout, getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show()
            return
        }
        if (warnings.any { it.getWarningCount() > 0 }) {
            // One region holding exactly one warning is shared directly as local index 0 of that
            // region, without a dialog.
            if (warnings.size == 1 && warnings[0].getWarningCount() == 1) {
                // There is only one warning to share, no need to select
                shareWarnings(arrayListOf(warnings[0]), arrayListOf(0))
                return
            }
            // Flattened index space: regions with 2 and 3 warnings give count 5; indices 0–1
            // belong to the first region and 2–4 to the second.
            val count = warnings.sumOf { it.getWarningCount() }
            val warningArray = arrayOfNulls<CharSequence>(count)

            val selectedWarnings = BooleanArray(count) // indicates the warnings that are checked

            val selectedList =
                ArrayList<Int>() // keeps track of the selected warnings for easier access

            val summaries = warnings.map { it.getWarningSummaries() }.flatten()
            // Fills by index, so the flattened summaries must line up one-to-one with the count
            // computed above.
            for (i in summaries.indices) {
                warningArray[i] = summaries[i]
                selectedWarnings[i] = false
            }

            MaterialAlertDialogBuilder(requireContext())
                .setTitle(resources.getString(R.string.share_dialog_title))
                .setMultiChoiceItems(warningArray, selectedWarnings) { _, which, isChecked ->
                    if (isChecked) {
                        // which is an index into the flattened list; selectedList keeps them in
                        // click order, and remove takes the Int as a value, not a position.
                        selectedList.add(which)
                    } else if (selectedList.contains(which)) {
                        selectedList.remove(which)
                    }
                }
                .setPositiveButton(R.string.button_share) { dialog, _ ->
                    if (selectedList.size == 0) {
                        Snackbar.make(
                            coordinatorLayout,
                            resources.getString(R.string.select_warnings),
                            Snackbar.LENGTH_SHORT
                        ).show()
                        dialog.dismiss()
                    } else {
                        shareWarnings(warnings, selectedList)
                        dialog.dismiss()
                    }
                }
                .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
                .show()

        } else {
            // No region has warnings, so the same per-region "no warnings" text as the empty view
            // is shown instead.
            Snackbar.make(coordinatorLayout, resources.getQuantityString(
                R.plurals.no_new_warning,
                warnings.size, warnings.joinToString(", ") { it.region.name }), Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun shareWarnings(
        warnings: ArrayList<RegionWarnings>?,
        warningsList: ArrayList<Int>?
    ) {
        // Plain-text ACTION_SEND wrapped in a chooser so the user picks the target app.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, buildShareText(requireContext(), warnings,
                warningsList)
        )
        startActivity(
            Intent.createChooser(
                sendIntent,
                resources.getString(R.string.link_chooser_title)
            )
        )
    }

    private fun buildShareText(
        context: Context,
        warnings: ArrayList<RegionWarnings>?,
        warningsList: ArrayList<Int>?
    ): String {
        // counter is the flattened start offset of the current region; selected global indices
        // inside [counter, counter + count) are turned into region-local ones.
        var message = ""
        var counter = 0
        // Create share message
        warnings?.forEach { wars ->
            val selected = warningsList?.filter { it in counter..<(counter + wars.getWarningCount()) }
            if (selected?.isNotEmpty() == true) {
                // Extract list of selected warnings relative to the array "wars.getWarnings()"
                message +=
                    wars.buildMessage(context, selected.map { it - counter }) + '\n'
            }

            // Advanced even when nothing in the region was selected, so later offsets stay
            // correct.
            counter += wars.getWarningCount()
        }
        // The signature is always appended; with null or empty input it is the whole message.
        message += context.resources.getString(R.string.share_viber_link_signature)
        return message
    }

    private fun handleLocationResult(granted: Boolean) {
        if (granted) {
            // Granted and background location already held reloads data and the banner; otherwise
            // the view model re-runs its permission check.
            if (LocationUtils2.hasBackgroundLocationPermission(requireContext())) {
                viewModel.refreshRepository()
                viewModel.refreshPermissionTextRes()
            } else
                viewModel.checkPermission()
        } else {
            // Permission denied: show a notice
            AppUtils.showSnackbarNotice(coordinatorLayout)
        }
    }

    private fun handleNotificationResult(granted: Boolean) {
        if (granted) {
            // Only the banner text is refreshed; the data is not reloaded.
            viewModel.refreshPermissionTextRes()
        } else {
            // Permission denied: show a notice
            AppUtils.showSnackbarNotice(coordinatorLayout)
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult.
         */
        private const val WARNINGS_CONFIGURED = 1
    }

    private fun handleResultState(result: Resource<ArrayList<RegionWarnings>>?) {
        result?.let {
            when (it.status) {
                // SUCCESS requires non-null data; other statuses and a null result leave the
                // screen unchanged.
                ResourceStatus.SUCCESS -> showWarnings(it.data!!)
                ResourceStatus.ERROR -> showError()
                else -> {}
            }
        }
    }

    private fun handleLoading(loading: Boolean?) {
        // Null loading values are ignored rather than hiding the indicators.
        loading?.run {
            setLoading(this)
        }
    }

    private fun handleMessage(@StringRes stringRes: Int?) {
        // A non-null resource shows the error banner with that text; null hides it.
        stringRes?.also {
            errorView.visibility = View.VISIBLE
            errorText.setText(it)
        } ?: run {
            errorView.visibility = View.GONE
        }
    }

    private fun handlePermissionRequest(permission: String?) {
        permission?.run {
            // check if is the permission is for posting notifications - the request is a bit different
            if (permission == Manifest.permission.POST_NOTIFICATIONS) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                    == PackageManager.PERMISSION_DENIED
                ) {
                    notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            } else {
                // first argument is a style resource for the dialog
                val dialog = PermissionRationaleDialog.newInstance(
                    R.style.AppTheme_Dialog_Alert,
                    permission
                )
                val ft = childFragmentManager.beginTransaction()
                ft.add(dialog, "request_permission")
                // commitNow attaches the dialog synchronously before this observer returns.
                ft.commitNow()
            }
        }
    }

    private fun launchPermission(permission: String) {
        permissionLauncher.launch(permission)
    }

    private fun onRefreshRequested() {
        // The empty view is hidden first so an old message does not show during the reload.
        emptyView.visibility = View.INVISIBLE
        refresh()
    }

    private fun onErrorRetryClicked(view: View) {
        viewModel.checkPermission()
    }

    private fun onEmptyClicked(view: View) {
        viewModel.clearPermissionStatus()
    }
}
