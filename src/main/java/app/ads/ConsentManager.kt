package app.ads

import android.app.Activity
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.settings.SettingsStore
import com.inmobi.cmp.ChoiceCmp
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/** The app's side of the consent platform (CMP), which keeps the user's choices in the app's preferences (IAB TCF keys). */
class ConsentManager @Inject constructor(private val prefs: SettingsStore) {

    /** Opens the platform's consent screen again, so the user can change the choices made. */
    fun showConsentUi(activity: Activity) {
        ChoiceCmp.forceDisplayUI(activity)
    }

    /** Whether ads may be requested: GDPR does not apply, or the user consented to storing data on the device (TCF purpose 1). */
    suspend fun checkConsent(): Boolean =
        prefs.getInt(GDPR_APPLIES, -1) == 0 || prefs.getString(PURPOSE_CONSENTS, "")!!.startsWith("1")

    /** Kept here, as the preferences hold their listeners only weakly. */
    private var answerListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * The consent flow at start: a user not asked yet gets the consent screen, and the callback
     * waits for the answer, which the platform stores as the TC string; it then tells whether ads
     * may be requested.
     */
    fun checkConsent(activity: Activity, onResult: (Boolean) -> Unit) = runBlocking {
        if (prefs.getString(TC_STRING, null) == null) {
            answerListener = SharedPreferences.OnSharedPreferenceChangeListener { store, key ->
                if (key == TC_STRING) {
                    store.unregisterOnSharedPreferenceChangeListener(answerListener)
                    runBlocking { onResult(checkConsent()) }
                }
            }
            PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(answerListener)
            ChoiceCmp.forceDisplayUI(activity)
        } else onResult(checkConsent())
    }

    private companion object {
        const val GDPR_APPLIES = "IABTCF_gdprApplies"
        const val TC_STRING = "IABTCF_TCString"
        const val PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
    }
}
