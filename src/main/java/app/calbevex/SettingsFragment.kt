/*
 * Builds the settings screen for theme mode and location consent, linking preference clicks to
 * view model calls and observing view model LiveData. onCreatePreferences inflates the XML and
 * looks up the preferences by key string. onViewCreated then adds the observers and click
 * listeners, and hides the location options unless fine location permission is granted. Theme
 * clicks call syncThemeMode, and the observers show the choice dialog, update the summary and
 * apply night mode. Location consent changes either open a confirm dialog or revoke permission.
 * Consent events come back as snackbars.
 */
package app.calbevex

import eu.lansario.weather.R

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import app.ads.ConsentManager
import app.analytics.AnalyticsTracker
import app.config.LocationUtils2
import app.dialog.ConfirmDialogFragment
import app.dialog.ModeChoiceDialog
import app.location.LocationPermissions
import app.settings.MapMode
import app.widget.viewmodel.SettingsViewModel2
import app.widget.viewmodel.ThemeViewModel
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SettingsFragment : BasePreferenceFragment() {

    /**
     * Filled by Hilt before use, so they must not be read before the fragment is attached.
     */
    @Inject lateinit var analytics: AnalyticsTracker
    @Inject lateinit var consentManager: ConsentManager
    /**
     * These stay null until onCreatePreferences runs, and each stays null if its key is missing
     * from the XML.
     */
    private var themePreference: Preference? = null
    private var privacyPreference: Preference? = null
    private var extraPreference: Preference? = null
    private var consentCheckBox: CheckBoxPreference? = null
    private var toggledPreference: Preference? = null
    /**
     * Scoped to the host activity, so other fragments in the same activity share this instance.
     */
    private val viewModel: ThemeViewModel by activityViewModels()
    /**
     * Scoped to this fragment, so it lives only as long as the fragment does.
     */
    private val sharedViewModel: SettingsViewModel2 by viewModels(ownerProducer = { this})

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_settings, rootKey)
        themePreference = findPreference(getString(R.string.prefs_theme_mode_key))
        // Fails with a NullPointerException if the theme key is not in pref_settings.
        themePreference!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onSummaryClicked(it)
        }
        privacyPreference = findPreference(getString(R.string.prefs_about))
        extraPreference = findPreference(getString(R.string.consent_default))
        consentCheckBox = findPreference(getString(R.string.consent_preference))
        toggledPreference = findPreference(getString(R.string.allow_location_background))

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the lambda that captures this fragment once the view is gone. onViewCreated sets
        // it again when the view is recreated.
        themePreference!!.onPreferenceClickListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the observers stop at onDestroyView and are not added
        // twice when the view is recreated.
        viewModel.themeModeSnapshot.observe(viewLifecycleOwner, ::showThemeDialog)
        viewModel.themeModeLive.observe(viewLifecycleOwner, ::updateThemeSummary)
        viewModel.themeModeFlow.observe(viewLifecycleOwner, ::applyNightMode)
        viewModel.consentEvent.observe(viewLifecycleOwner, ::showConsentSnackbar)
        sharedViewModel.consentDialogClosed.observe(viewLifecycleOwner, ::resetConsentCheckbox)
        themePreference!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            onSummaryClicked(it)
        }
        privacyPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            showConsentDialog(it)
        }
        // Only display the extra consent and location fetch options if location permissions are
        // already granted.
        if (!LocationUtils2.hasFineLocationPermission(requireContext())) {
            extraPreference?.isVisible = false
            consentCheckBox?.isVisible = false
            toggledPreference?.isVisible = false
            // Returning here leaves the three hidden preferences without listeners.
            return
        }
        extraPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            refreshLocationPreferences(it)
        }
        // Returning true from the listener lets the checkbox store the new value.
        consentCheckBox?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            onLocationConsentChanged(preference, newValue)
        }
        toggledPreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            requestLocationPermission(it)
        }
    }

    private fun onSummaryClicked(preference: Preference): Boolean {
        viewModel.syncThemeMode()
        return true
    }

    private fun showThemeDialog(mode: MapMode) {
        ModeChoiceDialog.newInstance(mode).show(
                parentFragmentManager,
                DIALOG_THEME
        )
    }

    private fun requestLocationPermission(preference: Preference): Boolean {
        val context = requireContext()
        // The permission result is passed to onConsentChanged, which sends it on to the view
        // model.
        LocationPermissions.requestLocationPermission(context) {
            onConsentChanged(it)
        }
        return true
    }

    private fun onConsentChanged(enabled: Boolean) {
        viewModel.onConsentChanged(enabled)
    }

    private fun updateThemeSummary(mode: MapMode) {
        themePreference!!.summary = getString(mode.labelRes())
    }

    private fun applyNightMode(mode: MapMode) {
        AppCompatDelegate.setDefaultNightMode(mode.nightMode())
        // Recreates the activity on every value themeModeFlow emits, so the new night mode is
        // applied to it.
        requireActivity().recreate()
    }

    private fun showConsentSnackbar(consented: Boolean) {
        val messageRes = if (consented) {
           R.string.consent_enabled
        } else {
            R.string.consent_disabled
        }
        // When consent is withdrawn, the checkbox is unchecked and the background location option
        // is hidden. When consent is given, only the message changes.
        if (!consented) {
            consentCheckBox?.isChecked = false
            toggledPreference?.isVisible = false
        }
        // Throws if the fragment is detached, because a null activity makes the cast to View fail.
        Snackbar.make(activity?.findViewById<View>(android.R.id.content) as View, messageRes, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The Unit parameter matches the consentDialogClosed event type, so this function can be
     * passed as a method reference.
     */
    private fun resetConsentCheckbox(ignored: Unit) {
        consentCheckBox?.isChecked = false
    }

    private fun showConsentDialog(preference: Preference): Boolean {
        consentManager.showConsentUi(requireActivity())
        return true
    }

    private fun refreshLocationPreferences(preference: Preference): Boolean {
        // Swaps the clicked preference for the checkbox. The checkbox state follows whether
        // background location permission is already held, and the background option is shown only
        // then.
        preference.isVisible = false
        consentCheckBox?.isVisible = true
        val context = requireContext()
        if(LocationPermissions.hasBackgroundPermission(context)) {
            toggledPreference?.isVisible = true
            consentCheckBox?.isChecked = true
        } else {
            consentCheckBox?.isChecked = false
        }
        return true
    }

    private fun onLocationConsentChanged(preference: Preference, value: Any?): Boolean {
        // The cast holds because a CheckBoxPreference reports its value as a Boolean.
        val enabled = value as Boolean
        // Enabling only opens the confirm dialog and stores nothing in the view model.
        // resetConsentCheckbox clears the box when consentDialogClosed fires.
        if (enabled) ConfirmDialogFragment.newInstance(
            R.style.LocationConsentDialog
        ).show(childFragmentManager, DIALOG_LOCATION)
        else {
            viewModel.setLocationConsent(enabled)
            val context = requireContext()
            LocationPermissions.revokeLocationPermission(context)
        }
        return true
    }

    companion object {
        /**
         * Tags that identify the dialogs in the fragment managers.
         */
        private const val DIALOG_THEME = "APP_THEME_DIALOG"
        private const val DIALOG_LOCATION = "LOCATION_CONSENT_DIALOG"
    }
}
