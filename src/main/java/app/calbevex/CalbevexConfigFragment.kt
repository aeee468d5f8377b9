/*
 * Settings screen for one calbevex widget: it inflates the preference XML, requires an appWidgetId
 * argument, fills the type list from CalbevexType and opens a location search dialog when the
 * location preference is clicked. Once the application's setupComplete LiveData reports true, it
 * observes the widget view model's settings and location name and the activity-scoped widget id,
 * and copies those values into the preferences. The widget view model is created lazily through a
 * factory that reads appWidgetId, so nothing may touch it before onCreatePreferences has set the
 * id. Preferences are filled either from stored settings or, when none exist, from resource
 * defaults.
 */
package app.calbevex

import eu.lansario.weather.R

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.widget.data.CalbevexSettings
import app.dialog.LocationSearchDialogFragment
import logging.Logger
import app.widget.viewmodel.CalbevexWidgetConfigurationViewModel
import app.widget.viewmodel.WidgetIdViewModel
import dagger.hilt.android.AndroidEntryPoint
import eu.lansario.weather.LansarioApplication
import javax.inject.Inject
import weather.chart.CalbevexType

/**
 * Settings screen for one calbevex widget, chosen by the "appWidgetId" argument; without that
 * argument it fails at creation.
 */
@AndroidEntryPoint
class CalbevexConfigFragment : BasePreferenceFragment() {

    /**
     * Tag under which the location search dialog is added to the child fragment manager.
     */
    private val fragmentTag = "select_location_tag"

    /**
     * Created lazily on first access; its factory dereferences appWidgetId with !!, so an access
     * before onCreatePreferences throws.
     */
    private val widgetViewModel: CalbevexWidgetConfigurationViewModel by viewModels {
        createViewModelFactory()
    }

    /**
     * Scoped to the hosting activity, so its widgetId LiveData is the same instance any other
     * fragment of that activity gets through activityViewModels.
     */
    private val dbViewModel: WidgetIdViewModel by activityViewModels()

    /**
     * Filled by Hilt injection and read by createViewModelFactory, so it must be set before
     * widgetViewModel is first used.
     */
    @Inject
    lateinit var calbevexWidgetConfigurationViewModelFactory: CalbevexWidgetConfigurationViewModel.Factory

    /**
     * Null until onCreatePreferences reads the argument; the require there keeps it non-null for
     * the rest of the fragment's life.
     */
    private var appWidgetId: Int? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run first, because populateEntries and every findPreference call only find
        // preferences that are already inflated.
        addPreferencesFromResource(R.xml.prefs_calbevex_widget)

        val extras = arguments
        // getInt returns 0 for a missing key, so without containsKey a missing argument would
        // become widget id 0 instead of failing the require below.
        if (extras != null && extras.containsKey("appWidgetId")) {
            appWidgetId = requireArguments().getInt("appWidgetId")
        }
        // Throws IllegalArgumentException with this message when the argument is absent.
        require(appWidgetId != null) { "Must provide appWidgetId" }

        populateEntries()

        preferenceManager.findPreference<Preference>(getString(R.string.pref_key_mgram_location))
            ?.setOnPreferenceClickListener { showLocationDialog(it) }
    }

    /**
     * Bound to viewLifecycleOwner, so the observer is removed when the fragment's view is
     * destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LansarioApplication
            .instance
            .setupComplete
            .observe(viewLifecycleOwner, Observer { onSetupChanged(it) })
    }

    private fun onSetupChanged(complete: Boolean) {
        observeViewModel(complete)
    }

    /**
     * A false value attaches nothing; settings, location name and widget id updates only reach the
     * preferences after setup reports complete.
     */
    private fun observeViewModel(complete: Boolean) {
        if (complete) {
            widgetViewModel.configData.observe(
                viewLifecycleOwner, Observer { onSettingsChanged(it) }
            )
            widgetViewModel.calbevexData.observe(
                viewLifecycleOwner, Observer { onLocationNameChanged(it) }
            )
            dbViewModel.widgetId.observe(
                viewLifecycleOwner, Observer { onWidgetIdChanged(it) }
            )
        }
    }

    private fun onSettingsChanged(settings: CalbevexSettings?) {
        loadSettings(settings)
    }

    /**
     * A null name leaves whatever summary the preference already shows.
     */
    private fun onLocationNameChanged(locationName: String?) {
        val location = findPreference<Preference>(getString(R.string.pref_key_mgram_location))
        if (locationName != null && location != null) {
            location.summary = locationName
        }
    }

    private fun onWidgetIdChanged(id: Int?) {
        if (id != null) {
            // The calbevex is loaded only for a non-null widget id.
            widgetViewModel.loadCalbevex(id)
        }
    }

    /**
     * Returning true tells the preference framework the click is consumed, so no default handling
     * follows.
     */
    private fun showLocationDialog(preference: Preference): Boolean {
        LocationSearchDialogFragment
            .newInstance(R.style.Theme_App_Dialog_Light_NoActionBar)
            .show(childFragmentManager, fragmentTag)

        return true
    }

    /**
     * Called from the viewModels delegate on first access, which relies on onCreatePreferences
     * having already set appWidgetId.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return CalbevexWidgetConfigurationViewModel.provideFactory(
            calbevexWidgetConfigurationViewModelFactory,
            appWidgetId!!
        )
    }

    /**
     * entries and entryValues are filled in CalbevexType declaration order, so index i in both
     * arrays refers to the same type.
     */
    private fun populateEntries() {
        // For example, with three types the loop puts three titles into entries and the three
        // matching prefValue strings into entryValues, at indices 0 to 2.
        val size = CalbevexType.values().size
        val entries = Array<CharSequence>(size) { "" }
        val entryValues = Array<CharSequence>(size) { "" }
        for (i in 0 until size) {
            entries[i] = getString(CalbevexType.values()[i].titleResId)
            entryValues[i] = CalbevexType.values()[i].prefValue
        }
        val calbevexTypePref =
            findPreference<ListPreference?>(getString(R.string.pref_key_mgram_type))
        // If the XML has no list preference under this key, the built arrays are discarded.
        if (calbevexTypePref != null) {
            calbevexTypePref.entries = entries
            calbevexTypePref.entryValues = entryValues
        }
    }

    /**
     * Every lookup is treated as nullable, so a preference missing from the XML is skipped rather
     * than causing a crash.
     */
    private fun loadSettings(settings: CalbevexSettings?) {
        val calbevexTypePref =
            findPreference<ListPreference>(getString(R.string.pref_key_mgram_type))
        val useDefaultLocationPref =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_mgram_default_location))
        val locationPref =
            findPreference<Preference?>(getString(R.string.pref_key_mgram_location))
        val showTodayOnlyPref =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_mgram_today_only))
        val showSunPref =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_mgram_sun_values))
        val showTemperaturePref =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_mgram_temperature))
        val showFeelsLikePref =
            findPreference<CheckBoxPreference?>(getString(R.string.pref_key_mgram_apparent_temperature))
        val showPrecipitationPref =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_mgram_precip))
        val showProbabilityPref =
            findPreference<CheckBoxPreference>(getString(R.string.pref_key_mgram_precip_prob))

        // Null settings mean nothing is stored for this widget, so resource defaults are shown
        // instead.
        if (settings != null) {
            Logger.info(
                "Loading db values for calbevex widget: " + appWidgetId
                        + ", calbevex=" + settings.calbevexType
            )

            calbevexTypePref?.value = settings.calbevexType
            useDefaultLocationPref?.isChecked = settings.useDefaultLocation
            locationPref?.summary = settings.locationName
            showTodayOnlyPref?.isChecked = settings.todayOnly
            showSunPref?.isChecked = settings.showSunValues
            showTemperaturePref?.isChecked = settings.showTemperature
            showFeelsLikePref?.isChecked = settings.showApparentTemperature
            showPrecipitationPref?.isChecked = settings.showPrecipitation
            showProbabilityPref?.isChecked = settings.showPrecipitationProbability
        } else {
            Logger.info("Loading defaults for calbevex widget: %s", appWidgetId)

            calbevexTypePref?.value =
                getString(R.string.pref_mgram_type_default_value)
            useDefaultLocationPref?.isChecked =
                resources.getBoolean(R.bool.pref_default_mgram_default_location)
            // Clears any location name left from earlier settings, because defaults carry no
            // location.
            locationPref?.summary = ""
            showTodayOnlyPref?.isChecked =
                resources.getBoolean(R.bool.pref_default_mgram_today_only)
            showSunPref?.isChecked =
                resources.getBoolean(R.bool.pref_default_mgram_sun_values)
            showTemperaturePref?.isChecked =
                resources.getBoolean(R.bool.pref_default_mgram_temperature)
            showFeelsLikePref?.isChecked =
                resources.getBoolean(R.bool.pref_default_mgram_apparent_temperature)
            showPrecipitationPref?.isChecked =
                resources.getBoolean(R.bool.pref_default_mgram_precip)
            showProbabilityPref?.isChecked =
                resources.getBoolean(R.bool.pref_default_mgram_precip_prob)
        }
    }
}
