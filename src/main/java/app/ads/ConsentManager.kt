package app.ads

import android.app.Activity
import app.settings.SettingsStore
import com.inmobi.cmp.ChoiceCmp
import javax.inject.Inject

/** The app's side of the consent platform (CMP). */
class ConsentManager @Inject constructor(private val prefs: SettingsStore) {

    /** Opens the platform's consent screen again, so the user can change the choices made. */
    fun showConsentUi(activity: Activity) {
        ChoiceCmp.forceDisplayUI(activity)
    }
}
