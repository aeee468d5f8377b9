/*
 * Preference screen that tells its hosting activity whether the user changed anything. It sets
 * RESULT_CANCELED at creation and switches to RESULT_OK as soon as any of the three checkboxes or
 * the switch changes. The switch also decides which of two info rows is visible, and that
 * visibility is first synced from the stored switch state.
 */
package app.calbevex

import eu.lansario.weather.R

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.os.Bundle

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference

class PreferenceResultFragment : BasePreferenceFragment() {
    private var switchPreference: SwitchPreference? = null
    private var firstCheckBoxPreference: CheckBoxPreference? = null
    private var secondCheckBoxPreference: CheckBoxPreference? = null
    private var thirdCheckBoxPreference: CheckBoxPreference? = null
    private var enabledPreference: Preference? = null
    private var disabledPreference: Preference? = null

    /**
     * Returning true accepts the value; the activity result is set before the new value is stored.
     */
    private fun onFirstPreferenceChange(pref: Preference, newValue: Any?): Boolean {
        requireActivity().setResult(RESULT_OK)
        return true
    }

    private fun onSecondPreferenceChange(pref: Preference, newValue: Any?): Boolean {
        requireActivity().setResult(RESULT_OK)
        return true
    }

    private fun onThirdPreferenceChange(pref: Preference, newValue: Any?): Boolean {
        requireActivity().setResult(RESULT_OK)
        return true
    }


    /**
     * newValue is cast to Boolean; this listener is attached only to the SwitchPreference. The
     * rows are updated from the incoming value, since the stored one has not changed yet.
     */
    private fun onSwitchPreferenceChange(pref: Preference, newValue: Any?): Boolean {
        val isChecked = newValue as Boolean
        updateDependentPreferences(isChecked)
        requireActivity().setResult(RESULT_OK)
        return true
    }

    /**
     * Exactly one of the two rows is visible: true shows the enabled row, false shows the disabled
     * one.
     */
    private fun updateDependentPreferences(isChecked: Boolean) {
        if (isChecked) {
            enabledPreference?.isVisible = true
            disabledPreference?.isVisible = false
        } else {
            enabledPreference?.isVisible = false
            disabledPreference?.isVisible = true
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preference_result)

        val activity: Activity = requireActivity()
        // Cancel is the default, so leaving without touching a preference reports RESULT_CANCELED;
        // any change listener later overwrites it with RESULT_OK.
        activity.setResult(RESULT_CANCELED)

        firstCheckBoxPreference = findPreference<CheckBoxPreference>(getString(R.string.first_preference))
        secondCheckBoxPreference = findPreference<CheckBoxPreference>(getString(R.string.second_preference))
        thirdCheckBoxPreference = findPreference<CheckBoxPreference>(getString(R.string.third_preference))
        enabledPreference = findPreference<Preference>(getString(R.string.enabled_preference))
        disabledPreference = findPreference<Preference>(getString(R.string.disabled_preference))

        firstCheckBoxPreference?.setOnPreferenceChangeListener { preference, newValue ->
            onFirstPreferenceChange(preference, newValue)
        }

        secondCheckBoxPreference?.setOnPreferenceChangeListener { preference, newValue ->
            onSecondPreferenceChange(preference, newValue)
        }

        thirdCheckBoxPreference?.setOnPreferenceChangeListener { preference, newValue ->
            onThirdPreferenceChange(preference, newValue)
        }

        // apply attaches the listener and returns the same preference, or null when the key is
        // missing.
        switchPreference = findPreference<SwitchPreference>(getString(R.string.switch_preference))?.apply {
            setOnPreferenceChangeListener(::onSwitchPreferenceChange)
        }

        // A missing switch counts as unchecked, which shows the disabled row.
        updateDependentPreferences(switchPreference?.isChecked == true)
    }
}
