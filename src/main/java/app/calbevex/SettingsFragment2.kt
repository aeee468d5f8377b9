/*
 * Implements a settings screen that inflates its layout under a dedicated theme, binds each button
 * to an intent, a view-model call or an SDK call, and mirrors view-model LiveData back into the
 * UI. Views are looked up and listeners attached in onViewCreated, and observers are registered in
 * onActivityCreated, which runs afterwards, so the lateinit view fields are set before any
 * observer touches them. Viewing and sharing logs both turn the same file under filesDir/logs into
 * a FileProvider URI. Turning logging on or off goes through the view model, and when the clear
 * event reports true the whole process is restarted after a short delay.
 */
package app.calbevex

import eu.lansario.weather.R

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.ads.ConsentManager
import app.analytics.AnalyticsTracker
import app.config.AppUtils
import app.connectivity.WelneVo
import app.dialog.InfoDialogBuilder
import app.logs.LogIntentBuilder
import app.widget.viewmodel.SettingsViewModel
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import dagger.hilt.android.AndroidEntryPoint
import eu.lansario.weather.LansarioApplication
import eu.lansario.weather.ui.activities.AppConfigurationActivity
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class SettingsFragment2 : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: AnalyticsTracker

    /**
     * viewModels() creates the view model lazily on first access, scoped to this fragment, so it
     * survives configuration changes.
     */
    private val viewModel: SettingsViewModel by viewModels()

    private lateinit var settingsButton: Button
    private lateinit var premiumCard: CardView
    /**
     * Nullable, unlike most view fields, so onResume reaches it through a safe call.
     */
    private var batteryCard: CardView? = null
    private lateinit var feedbackView: TextView
    private lateinit var sendLogsView: TextView
    private lateinit var clearLogsButton: Button
    private lateinit var licensesButton: Button
    private lateinit var websiteButton: Button
    private lateinit var logoView: ImageView
    private lateinit var refreshSpaceButton: Button
    private lateinit var infoText: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var consentButton: Button
    private lateinit var rootLayout: CoordinatorLayout
    private lateinit var adDebuggerButton: Button
    private lateinit var connectivityButton: Button
    private var premiumSection: CardView? = null
    private lateinit var analyticsSwitch: SwitchMaterial
    private lateinit var viewLogsButton: Button
    private lateinit var shareLogsButton: Button

    @Inject
    lateinit var consentManager: ConsentManager

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Null emissions are skipped, so the premium card keeps whatever visibility it last had.
        viewModel.enabledState.observe(viewLifecycleOwner) { enabled ->
            if (enabled != null) {
                setPremiumCardVisible(enabled)
            }
        }

        viewModel.statsState.observe(viewLifecycleOwner) { state ->
            if (state != null) {
                // R.string.total_space takes four formatted sizes in this order: total, used,
                // free, then app data.
                infoText.text = getString(
                    R.string.total_space,
                    AppUtils.formatFileSize(state.total),
                    AppUtils.formatFileSize(state.used),
                    AppUtils.formatFileSize(state.free),
                    AppUtils.formatFileSize(state.appData),
                )
            }
        }

        viewModel.debugEvents.observe(viewLifecycleOwner) { value ->
            if (value != null) showConsentSnackbar(value)
        }

        // The emitted value is ignored; any emission opens the consent-reset dialog.
        viewModel.logCleaner.observe(viewLifecycleOwner) { showInfoDialogWithOptions() }

        // Setting isChecked here does not loop back into setLoggingEnabled, because the switch
        // listener only forwards changes made while the switch is pressed.
        viewModel.recordingState.observe(viewLifecycleOwner) { isEnabled ->
            analyticsSwitch.isChecked = isEnabled
            viewLogsButton.isEnabled = isEnabled
            shareLogsButton.isEnabled = isEnabled
        }

        // The snackbar is shown on every emission, but only a true value leads to a restart.
        viewModel.clearEvents.observe(viewLifecycleOwner) { isEnabled ->
            showAnalyticsSnackbar(isEnabled)
            if (isEnabled) {
                // This scope is created on the spot and is not tied to the fragment's lifecycle,
                // so the 2500 ms delay still completes after the view is gone. It uses the
                // application context so the restart never needs this fragment to be attached.
                CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                    delay(2500)
                    restartProcess(LansarioApplication.instance.applicationContext)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Wrapping the activity and cloning the inflater applies SettingsTheme only to views
        // inflated here, leaving the activity's own theme unchanged.
        val contextThemeWrapper: Context = ContextThemeWrapper(activity, R.style.SettingsTheme)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return localInflater.inflate(R.layout.fragment_settings2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // These listeners capture the fragment, so they are removed when its view is torn down;
        // the other buttons keep their listeners.
        feedbackView.setOnClickListener(null)
        sendLogsView.setOnClickListener(null)
        logoView.setOnClickListener(null)
        logoView.setOnLongClickListener(null)
        clearLogsButton.setOnClickListener(null)
        refreshSpaceButton.setOnClickListener(null)
        licensesButton.setOnClickListener(null)
    }

    override fun onResume() {
        super.onResume()
        // This is checked again on every resume, so the warning card disappears once the user
        // comes back from system settings with the optimization turned off.
        batteryCard?.visibility = if (AppUtils.isBatteryOptimizationActive(requireContext())) View.VISIBLE
        else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setTitle(R.string.title_settings)

        (activity as AppCompatActivity).supportActionBar?.apply {
            setBackgroundDrawable(
                ColorDrawable(ContextCompat.getColor(requireContext(), R.color.color8))
            )
            setDisplayShowCustomEnabled(false)
            setDisplayShowTitleEnabled(true)
        }

        setHasOptionsMenu(true)
        // This changes the activity's window rather than a view of this fragment, so the colour
        // stays after the fragment is left.
        requireActivity().window.statusBarColor = ContextCompat.getColor(
            requireActivity(), R.color.color8
        )
        rootLayout = view.findViewById(R.id.settingsRoot)
        premiumCard = view.findViewById(R.id.premiumCard)
        settingsButton = view.findViewById(R.id.btnSettings)
        settingsButton.setOnClickListener { openAppConfiguration(it) }
        batteryCard = view.findViewById(R.id.warningCard)
        // This button is not stored in a field; its listener lives only as long as the view.
        view.findViewById<Button>(R.id.btnOptimization).setOnClickListener {
            openBatterySettings(it)
        }
        feedbackView = view.findViewById(R.id.btnFeedback)
        feedbackView.setOnClickListener { onFeedbackClicked(it) }
        sendLogsView = view.findViewById(R.id.btnSendLogs)
        sendLogsView.setOnClickListener { onSendLogsClicked(it) }
        view.findViewById<TextView>(R.id.txtAppVersion).text =
            AppUtils.getAppVersionLabel(requireActivity())
        logoView = view.findViewById(R.id.imgLogo)
        logoView.setOnClickListener { onLogoClicked(it) }
        logoView.setOnLongClickListener { onLogoLongClicked(it) }
        (logoView.background as AnimationDrawable).start()
        clearLogsButton = view.findViewById(R.id.btnLogsDelete)
        clearLogsButton.setOnClickListener { onClearLogsClicked(it) }

        infoText = view.findViewById(R.id.txtSpace)

        refreshSpaceButton = view.findViewById(R.id.btnSpaceRefresh)
        refreshSpaceButton.setOnClickListener { reloadStats(it) }

        licensesButton = view.findViewById(R.id.btnLicences)
        licensesButton.setOnClickListener { onLicensesClicked(it) }

        analyticsSwitch = view.findViewById(R.id.analyticsSwitch)

        analyticsSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
            // Only react to user interaction, not to programmatic updates
            if (compoundButton.isPressed) {
                // The switch is not reverted here; recordingState later sets its checked state and
                // the enabled state of the log buttons.
                viewModel.setLoggingEnabled(isChecked)
            }
        }

        shareLogsButton = view.findViewById(R.id.btnLogsShare)
        shareLogsButton.setOnClickListener { onShareLogsClicked(it) }

        viewLogsButton = view.findViewById(R.id.btnLogs)
        viewLogsButton.setOnClickListener { onViewLogsClicked(it) }

        connectivityButton = view.findViewById(R.id.btnConnectivity)
        connectivityButton.setOnClickListener { onConnectivityClicked(it) }

        adDebuggerButton = view.findViewById(R.id.btnAdDebugger)
        adDebuggerButton.setOnClickListener { showAdDebugger(it) }

        consentButton = view.findViewById(R.id.btnConsent)
        consentButton.setOnClickListener { onConsentButtonClicked(it) }

        websiteButton = view.findViewById(R.id.btnWebsite)
        websiteButton.setOnClickListener { openWebsite(it) }

        scrollView = view.findViewById(R.id.settingsScroll)

        // If the key is missing, getBoolean returns false, so the screen opens without scrolling.
        val args = arguments
        if (args != null) {
            val shouldScroll = args.getBoolean("show_premium_section")
            if (shouldScroll) {
                scrollToPremiumSection()
            }
        }
    }

    private fun sendFeedbackEmail() {
        val appVersion = AppUtils.getAppVersionLabel(requireContext())

        // SENDTO with a bare mailto: URI limits the handlers to email apps, while the recipient,
        // subject and body come from the extras.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = "mailto:".toUri()
            // The recipient comes from R.string.account, and the subject is filled with the app
            // name and the version label.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.account)))
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.feedback_subject, getString(R.string.app_name), appVersion),
            )
            putExtra(Intent.EXTRA_TEXT, AppUtils.buildDebugInfo(requireContext()))
        }

        startActivity(Intent.createChooser(intent, getString(R.string.feedback_chooser)))
    }

    private fun sendLogsAsync() {
        // The intent is built on the IO dispatcher and started on Main. An exception from building
        // or starting it ends in the catch block.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val intent = LogIntentBuilder().build(requireContext())

                withContext(Dispatchers.Main) {
                    startActivity(intent)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // Fallback: open the website
                    val fallbackIntent = Intent(Intent.ACTION_VIEW, "https://weather-developer.example".toUri())
                    startActivity(fallbackIntent)
                }
            }
        }
    }

    private fun showConnectivityStatus() {
        val status = WelneVo.isDataCollectionEnabled(requireContext())
        // The label is a literal string, so the snackbar shows the raw boolean returned by the
        // call.
        Snackbar.make(rootLayout, "WelneVo.isDataCollectionEnabled: $status", Snackbar.LENGTH_LONG).show()
    }

    private fun showConsentSnackbar(enabled: Boolean) {
        val messageRes = if (enabled) R.string.consent_enabled else R.string.consent_disabled
        Snackbar.make(rootLayout, messageRes, Snackbar.LENGTH_LONG).show()
    }

    private fun openLicenses() {
        startActivity(Intent(context, OssLicensesMenuActivity::class.java))
    }

    private fun showAnalyticsSnackbar(enabled: Boolean) {
        val messageRes =
            if (enabled) R.string.logging_enabled_message else R.string.logging_disabled_message

        Snackbar.make(rootLayout, messageRes, Snackbar.LENGTH_LONG).show()
    }

    private fun viewLogs() {
        // The file path must be covered by the FileProvider's path configuration for this
        // authority, otherwise getUriForFile throws IllegalArgumentException.
        val logFile = File(File(requireContext().filesDir, "logs"), "weather_debug_log.txt")
        val uri = FileProvider.getUriForFile(
            requireContext(),
            getString(R.string.file_provider_authority),
            logFile
        )

        val viewIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            // The data is declared as text/html even though the file ends in .txt, so the viewer
            // renders it as HTML.
            setDataAndType(uri, "text/html")
            setPackage("com.android.chrome") // Forces Chrome
            // This gives the receiving app temporary read access to the content URI, which it
            // cannot open without it.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Wrapping the intent in a chooser shows the R.string.log_view title; with a package set,
        // at most that one app is offered.
        startActivity(Intent.createChooser(viewIntent, resources.getText(R.string.log_view)))
    }

    // Relaunches the app's launcher activity and terminates the current process
    private fun restartProcess(context: Context) {
        val packageManager = context.packageManager
        val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)
        launchIntent?.let {
            // makeRestartActivityTask clears the existing task and starts the launcher component
            // as its new root. If there is no launch intent, only the exit below happens.
            val restartIntent = Intent.makeRestartActivityTask(it.component)
            context.startActivity(restartIntent)
        }
        // This ends the VM right after the restart intent is handed to the system, so no later
        // code in this process runs.
        Runtime.getRuntime().exit(0)
    }

    private fun setPremiumCardVisible(isEnabled: Boolean) {
        premiumCard.isVisible = isEnabled
    }

    private fun shareLogs() {
        // This is the same file and authority as viewLogs, so both features read one log location.
        val logFile = File(File(requireContext().filesDir, "logs"), "weather_debug_log.txt")
        val uri = FileProvider.getUriForFile(
            requireContext(),
            getString(R.string.file_provider_authority),
            logFile
        )

        val appVersion = AppUtils.getAppVersionLabel(requireContext())

        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.log_email_subject, getString(R.string.app_name), appVersion),
            )
            // The share targets the same address as the feedback email, with the debug info as its
            // body and the log file attached as EXTRA_STREAM.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.account)))
            putExtra(Intent.EXTRA_TEXT, AppUtils.buildDebugInfo(requireContext()))
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, resources.getText(R.string.log_share))
        startActivity(shareIntent)
    }

    private fun scrollToPremiumSection() {
        // post defers the scroll until after layout, when top holds the measured offset; x stays
        // at 0.
        scrollView.post {
            scrollView.scrollTo(0, premiumSection!!.top)
        }
    }

    private fun showInfoDialogWithOptions() {
        val dialogBuilder = InfoDialogBuilder()
            .setTheme(R.style.AlertDialogTheme_White)
            .setCancelable(true)
            .setTitle(getString(R.string.consent_reset))
            .setMessage(getString(R.string.consent_reset_message))
        // The dark-mode flag is passed to the builder at show time, so the dialog follows the
        // current UI mode.
        dialogBuilder.show(requireActivity() as AppCompatActivity, AppUtils.isDarkMode(requireContext()))
    }

    private fun reloadStats(view: View) {
        // The view argument is unused; stats come back through statsState, which updates infoText.
        viewModel.reloadStats()
    }

    private fun onFeedbackClicked(view: View) = sendFeedbackEmail()

    private fun onSendLogsClicked(view: View) = sendLogsAsync()

    private fun onLogoClicked(view: View) {
    }

    private fun onLogoLongClicked(view: View): Boolean {
        // This asks the view model to sync the enabled state; any result arrives through
        // enabledState, which shows or hides the premium card.
        viewModel.syncEnabledState()
        // Returning true consumes the long press, so the plain click handler does not also fire.
        return true
    }

    private fun onClearLogsClicked(view: View) = viewModel.clearLogs()

    private fun openAppConfiguration(view: View) {
        val intent = Intent(context, AppConfigurationActivity::class.java)
        startActivity(intent)
    }

    private fun onConsentButtonClicked(view: View) = showConsentForm()

    private fun onViewLogsClicked(view: View) = viewLogs()

    private fun onConnectivityClicked(view: View) = showConnectivityStatus()

    private fun openWebsite(view: View) {
        val intent = Intent(Intent.ACTION_VIEW, getString(R.string.app_website).toUri())
        // This starts through the activity and opens the URL from R.string.app_website in any app
        // that handles VIEW for it.
        requireActivity().startActivity(intent)
    }

    private fun onLicensesClicked(view: View) = openLicenses()

    private fun onShareLogsClicked(view: View) = shareLogs()

    private fun openBatterySettings(view: View) {
        val context = requireContext()
        // The condition is checked again at tap time, so tapping when optimization is already off
        // does nothing.
        if (AppUtils.isBatteryOptimizationActive(context)) {
            val intent = Intent().apply {
                // This action opens the system list of battery-optimization exemptions and needs
                // no special permission.
                action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
            }
            startActivity(intent)
        }
    }

    private fun showConsentForm() {
        // The hosting activity is passed because the consent UI is shown on top of it.
        consentManager.showConsentUi(requireActivity())
    }

    private fun showAdDebugger(view: View) {
        // This opens the AppLovin SDK's built-in mediation debugger for the current activity.
        AppLovinSdk.getInstance(requireActivity()).showMediationDebugger()
    }
}
