/*
 * Shows a notification settings screen whose rows appear or hide depending on whether fine
 * location, background location and notification posting are currently permitted.
 * onCreatePreferences loads the XML, fills the city list, caches the rows, attaches click and
 * change listeners and then calls refreshState, which reads the live permission state and hands it
 * to updateVisibility. Row clicks either go to the fragment-scoped view model or open the
 * rationale helper with notificationLauncher. onViewCreated observes that view model and the
 * activity-shared permissionViewModel, whose requested permission is launched through
 * permissionLauncher. Both launcher results end in another visibility pass.
 */
package app.calbevex

import eu.lansario.weather.R

import android.Manifest
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference

import com.google.android.material.snackbar.Snackbar

import app.dialog.PermissionRationaleDialog
import app.config.AppUtils
import app.config.LocationUtils2
import app.widget.viewmodel.PermissionViewModel
import app.widget.viewmodel.PermissionViewModel2
import app.warning.CityRepository
import eu.lansario.weather.ui.preference.MultiselectWithSummaryListPreference

class NotificationSettingsFragment :
    StringConcat() {
    /**
     * Each row is looked up once in onCreatePreferences and stays null if the XML has no such key,
     * so every later use goes through ?. and then does nothing.
     */
    private var enableHintPreference: Preference? = null
    private var systemSettingsPreference: Preference? = null
    private var notificationsPreference: CheckBoxPreference? = null
    private var requestPermissionPreference: Preference? = null
    private var channelPreference: Preference? = null
    private var grantedPreference: Preference? = null
    /**
     * Assigned only in onViewCreated; onOpenSettingsClick and onNotificationPermissionResult read
     * it, so reaching them before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    /**
     * Scoped to this fragment, while permissionViewModel is shared with the hosting activity
     * through activityViewModels.
     */
    private val notificationViewModel: PermissionViewModel2 by viewModels()

    private val permissionViewModel: PermissionViewModel by activityViewModels()
    /**
     * Both launchers are registered as property initializers, during construction, because
     * registerForActivityResult has to be called before the fragment is started.
     */
    private val notificationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { onNotificationPermissionResult(it) }

    /**
     * Launches whatever permission string the shared view model emits; the outcome goes to
     * onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { onPermissionResult(it) }

    companion object


    /**
     * Returning true lets the checkbox store newValue; the refresh reads only the system
     * permission state, not newValue.
     */
    private fun onNotificationToggled(pref: Preference, newValue: Any?): Boolean {
        refreshState() // Simple live UI update
        return true
    }

    /**
     * Attached to the enable hint row, which updateVisibility shows only while fine location is
     * missing.
     */
    private fun onDisableClick(p: Preference): Boolean {
        notificationViewModel.checkPermission(false)
        return true
    }
    /**
     * Attached to the system settings row; passes true where the hint row passes false.
     */
    private fun onEnableClick(p: Preference): Boolean {
        notificationViewModel.checkPermission(true)
        return true
    }
    /**
     * The rationale helper gets notificationLauncher, so its result arrives in
     * onNotificationPermissionResult.
     */
    private fun onOpenSettingsClick(p: Preference): Boolean {
        AppUtils.showNotificationPermissionRationale(this, rootView, notificationLauncher)
        return true
    }

    /**
     * Observer of notificationViewModel.changed; both null and false take the RESULT_CANCELED
     * branch and leave the rows as they are.
     */
    private fun handleResult(isGranted: Boolean?) {
        if (isGranted == true) {
            activity?.setResult(RESULT_OK)
            refreshState()
        }
        else
        {
            activity?.setResult(RESULT_CANCELED)
        }
    }

    /**
     * commitNow adds the dialog synchronously under the tag "request_permission" instead of
     * queueing the transaction.
     */
    private fun showRationaleDialog(permissionMessageString: String) {
        PermissionRationaleDialog.newInstance(
            R.string.permission_rationale_notification, permissionMessageString
        ).also { rationale ->
            childFragmentManager
                .beginTransaction()
                .add(rationale, "request_permission")
                .commitNow()
        }
    }

    private fun requestPermission(permissions: String) {
        permissionLauncher.launch(permissions)
    }


    private fun refreshState() {
        val hasFgt = LocationUtils2.hasBackgroundLocationPermission(requireContext())
        val fineLocation =
            LocationUtils2.hasFineLocationPermission(requireContext())

        // Below Android 13 (TIRAMISU) notifications count as permitted, because POST_NOTIFICATIONS
        // is a runtime permission only from that level on.
        val notificationPermissionGranted =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED

        updateVisibility(
            fineLocationGranted = fineLocation,
            backgroundGranted = hasFgt,
            notificationsGranted = notificationPermissionGranted
        )
    }

    /**
     * All three flags are re-read from the system instead of relying on granted, since the
     * launched permission can be any string the shared view model sent.
     */
    private fun onPermissionResult(granted: Boolean) {
        val notificationPermissionGranted =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
        updateVisibility(
            fineLocationGranted = LocationUtils2.hasFineLocationPermission(requireContext()),
            backgroundGranted = LocationUtils2.hasBackgroundLocationPermission(requireContext()),
            notificationsGranted = notificationPermissionGranted
        )
        if (granted) {
            notificationsPreference?.isChecked = true
        }
        else {
            Snackbar.make(requireView(), R.string.permission_notification_not_granted, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Only a grant refreshes the rows; a denial shows a snackbar anchored to rootView.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean){
        if (isGranted) {
            refreshState()
        }
        else
        {
            AppUtils.showSnackbarMessage(rootView)
        }

    }

    /**
     * Example: fine granted, background missing, notifications granted hides the hint, shows the
     * system settings row and the checkbox, hides the request row and shows the granted and
     * channel rows. With fine missing, the hint shows and the system settings row and checkbox
     * hide whatever the other flags are.
     */
    private fun updateVisibility(
        fineLocationGranted: Boolean,
        backgroundGranted: Boolean,
        notificationsGranted: Boolean
    ) {

        enableHintPreference?.isVisible = !fineLocationGranted
        systemSettingsPreference?.isVisible =
            fineLocationGranted && !backgroundGranted && notificationsGranted
        notificationsPreference?.isVisible = fineLocationGranted

        if(notificationsGranted) {
            requestPermissionPreference?.isVisible = false
            grantedPreference?.isVisible = true
            channelPreference?.isVisible = true
        }
        else {
            requestPermissionPreference?.isVisible = true
            grantedPreference?.isVisible = false
            channelPreference?.isVisible = false
        }
    }

    /**
     * Names and ids come from the same list in the same order, so entry i and entryValue i belong
     * to one city; an empty repository gives two empty arrays, and a missing list preference
     * leaves it untouched.
     */
    private fun populateListEntries() {
        val listPreference = findPreference<MultiselectWithSummaryListPreference>(getString(R.string.settings_notification_cities))
        val cities = CityRepository.getCities()
        if (listPreference != null) {
            listPreference.entries = cities.map { it.name }.toTypedArray()
            listPreference.entryValues = cities.map { it.id }.toTypedArray()
        }
    }


    /**
     * The rows must be cached before listeners are attached and before refreshState, which only
     * acts on the cached fields.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.notification_preferences)

        populateListEntries()

        enableHintPreference = findPreference<Preference>(getString(R.string.settings_enable_notifications_hint))
        systemSettingsPreference = findPreference<Preference>(getString(R.string.settings_enable_notifications_settings))
        notificationsPreference = findPreference<CheckBoxPreference>(getString(R.string.settings_show_notification))
        requestPermissionPreference = findPreference<Preference>(getString(R.string.settings_request_notification_permission))
        channelPreference = findPreference<Preference>(getString(R.string.notification_channel_id))
        grantedPreference = findPreference<Preference>(getString(R.string.notification_permission_granted))



        enableHintPreference?.setOnPreferenceClickListener { onDisableClick(it) }
        systemSettingsPreference?.setOnPreferenceClickListener { onEnableClick(it) }
        requestPermissionPreference?.setOnPreferenceClickListener { onOpenSettingsClick( it) }
        notificationsPreference?.setOnPreferenceChangeListener { pref, newValue ->
            onNotificationToggled(pref, newValue) }

        refreshState()
    }

    /**
     * Observing with viewLifecycleOwner stops delivery once the view is destroyed, so handlers
     * that use rootView or requireView only run while a view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        notificationViewModel.changed.observe(viewLifecycleOwner, ::handleResult)
        notificationViewModel.message.observe(viewLifecycleOwner, ::showRationaleDialog)
        permissionViewModel.requestedPermission.observe(viewLifecycleOwner, ::requestPermission)
    }


}
