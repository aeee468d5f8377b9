/*
 * Drives the preference screen that configures one current-weather home screen widget.
 * onCreatePreferences inflates the preference XML and reads the widget id from the fragment
 * arguments; the view model is built lazily from that id, so the id must be set before the view
 * model is first touched. Once the activity exists, three LiveData observers feed the screen:
 * stored widget settings fill the controls, the station list fills the station chooser, and a
 * setup flag shows a snackbar whose retry action asks the view model to reload stations.
 */
package app.calbevex

import eu.lansario.weather.R

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.TwoStatePreference
import app.widget.viewmodel.WidgetConfigViewModel2
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import logging.Logger
import app.weather.model.ForecastData
import model.WidgetLocation

class CurrentWeatherWidgetSettingsFragment: BasePreferenceFragment() {

    /**
     * Stays null until onCreatePreferences copies it from the arguments; createViewModelFactory
     * dereferences it with !!.
     */
    private var appWidgetId: Int? = null

    @Inject
    lateinit var currentWeatherWidgetConfigurationViewModelFactory: WidgetConfigViewModel2.ConfigAssistedFactory

    /**
     * The factory runs on first access, in onActivityCreated, which comes after
     * onCreatePreferences has stored appWidgetId.
     */
    private val viewModel: WidgetConfigViewModel2 by viewModels { createViewModelFactory() }

    /**
     * A null location means no stored settings exist for this widget, so resource defaults are
     * applied instead; safe calls skip any preference key that the inflated XML does not contain.
     */
    private fun bindSettings(location: WidgetLocation?) {

        val savePreference: TwoStatePreference? = findPreference<CheckBoxPreference>(getString(R.string.current_weather_widget_save_preference_name))
        val stationIdPreference: ListPreference? = findPreference(getString(R.string.current_weather_widget_station_id_preference_name))
        val showDewPointPreference: TwoStatePreference? = findPreference<CheckBoxPreference>(getString(R.string.current_weather_widget_show_dew_point_preference_name))
        val showCondsPreference: TwoStatePreference? = findPreference<CheckBoxPreference>(getString(R.string.current_weather_widget_show_conds_preference_name))
        val enableRefreshPreference: TwoStatePreference? = findPreference<CheckBoxPreference>(getString(R.string.current_weather_widget_enable_refresh_preference_name))

        if (location != null) {
            Logger.log("Loading db values for current weather widget: $appWidgetId, " +
                    "station=${location.stationId}")
            savePreference?.isChecked = location.save

            stationIdPreference?.value = location.stationId

            showDewPointPreference?.isChecked = location.showDewPoint

            showCondsPreference?.isChecked = location.showConds

            enableRefreshPreference?.isChecked = location.enableRefresh

        } else {
            // no db values yet, use defaults
            Logger.log("Loading defaults for current weather widget: $appWidgetId")

            savePreference?.isChecked = resources.getBoolean(R.bool.current_weather_widget_save_preference_default)

            // The default is the auto-station string resource, not a concrete station id.
            stationIdPreference?.value = getString(R.string.current_weather_widget_auto_station_id)

            showDewPointPreference?.isChecked = resources.getBoolean(R.bool.current_weather_widget_show_dew_point_preference_default)

            showCondsPreference?.isChecked = resources.getBoolean(R.bool.current_weather_widget_show_conds_preference_default)

            enableRefreshPreference?.isChecked = resources.getBoolean(R.bool.current_weather_widget_enable_refresh_preference_default)
        }
    }

    /**
     * Labels and values are mapped from the same list in the same order, so entry i shows the name
     * of station i and stores its stationId; an empty list leaves the chooser with no options.
     */
    private fun updateStationEntries(stations: List<ForecastData>) {
        val stationIdPreference: ListPreference? = preferenceManager.findPreference(getString(R.string.current_weather_widget_station_id_preference_name))
        stationIdPreference?.entries = stations
            .map {it.name}
            .toTypedArray()

        stationIdPreference?.entryValues = stations
            .map {it.stationId}
            .toTypedArray()
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // Throws NullPointerException if appWidgetId was never set.
        return WidgetConfigViewModel2.provideFactory(currentWeatherWidgetConfigurationViewModelFactory, appWidgetId!!)
    }

    private fun onSettingsLoaded(location: WidgetLocation?) {
        bindSettings(location)
    }

    private fun onStationsLoaded(stations: List<ForecastData>) {
        updateStationEntries(stations)
    }

    /**
     * Null or false does nothing; a true value shows an indefinite snackbar that stays until
     * dismissed or its action is tapped.
     */
    private fun showErrorSnackbar(show: Boolean?) {
        if (show == true) {
            Snackbar
                .make(requireView(), R.string.fragment_base_snackbar_no_permissions,
                    Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.fragment_base_snackbar_retry) { onSnackbarRetry(it) }
                .show()
        }
    }

    private fun onSnackbarRetry(view: View) {
        // Only re-requests stations; the new list reaches the screen through the stations
        // observer.
        viewModel.refreshStations()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
        viewModel.widgetData.observe(viewLifecycleOwner, this::onSettingsLoaded)
        viewModel.stations.observe(viewLifecycleOwner, this::onStationsLoaded)
        viewModel.setupRequired.observe(viewLifecycleOwner, this::showErrorSnackbar)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.current_weather_widget_settings)
        // The null check comes first because requireArguments throws when no arguments were set.
        if (arguments != null && requireArguments().containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = requireArguments().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
        }
        // Fails early with a clear message when the id is absent, instead of later at the !! in
        // createViewModelFactory.
        appWidgetId
            ?: throw IllegalArgumentException("Must provide appWidgetId")
    }
}
