/*
 * Gives synchronous code the last known location by blocking the calling thread until the
 * fetcher's callback resumes a suspended coroutine. It returns null when Play Services are
 * unavailable, fine location permission is missing, the task fails, or any exception is thrown.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import logging.Logger

object LocationHelper {

    fun getLocation(context: Context): Location? {
        var result: Location? = null
        try {
            // Each failed check only logs, and result stays null.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    val fetcher = LocationFactory.createLastLocationFetcher(context)
                    // runBlocking holds the caller until suspendCoroutine is resumed, so result
                    // has been assigned before the return below reads it.
                    runBlocking {
                        // suspend until the callback delivers the location
                        result = suspendCoroutine { continuation ->
                            // resume coroutine with a value provided by the callback
                            fetcher.requestLastLocation { location -> continuation.resume(location) }
                        }
                    }
                } else {
                    Logger.error("Location permission not granted")
                }
            } else {
                Logger.error("Google Play Services unavailable")
            }
        } catch (ex: Exception) {
            Logger.error("Failed getting lastLocation: ${ex.message}")
        }
        return result
    }
}
