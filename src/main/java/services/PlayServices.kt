package services

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import logging.Logger

object PlayServices {

    /**
     * True when Google Play services can be used. Otherwise, when the user can fix it, Play
     * services' error dialog is shown; its resolution comes back to the activity with requestCode.
     */
    fun isAvailable(activity: Activity, requestCode: Int): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val result = availability.isGooglePlayServicesAvailable(activity)
        if (result == ConnectionResult.SUCCESS) return true
        if (availability.isUserResolvableError(result)) {
            availability.getErrorDialog(activity, result, requestCode)?.show()
        } else {
            Logger.warn("Google Play services unavailable: $result")
        }
        return false
    }
}
