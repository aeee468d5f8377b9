/*
 * Asks the settings client whether the device's location settings satisfy a request built from a
 * LocationSettingsRequest2, and reports the outcome through a two-argument callback. The callback
 * gets true with null on success. It gets false with an IntentSender when the caller can launch it
 * to let the user change settings, or false with null for other API failures.
 */
package app.location

import android.content.Context
import android.content.IntentSender
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task
import logging.Logger

class LocationSettingsChecker(private val context: Context) {

    private fun onSettingsResult(
        locationResult: (Boolean, IntentSender?) -> Unit,
        task: Task<LocationSettingsResponse>
    ) {
        try {
            val response = task.getResult(ApiException::class.java)
            Logger.info("Location result: $response")
            locationResult(true, null)
        } catch (exception: ApiException) {
            // RESOLUTION_REQUIRED is expected to come as a ResolvableApiException. If the cast
            // fails, the exception is only logged and the callback is not invoked.
            if (exception.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    val resolvable = exception as ResolvableApiException
                    locationResult(false, resolvable.resolution.intentSender)
                } catch (e: IntentSender.SendIntentException) {
                    Logger.exception(e)
                } catch (e: ClassCastException) {
                    Logger.exception(e)
                }
            } else locationResult(false, null)
        }
    }

    fun checkSettings(
        request: LocationSettingsRequest2,
        locationResult: (Boolean, IntentSender?) -> Unit
    ) {
        // Copies only the three timing values from request.locationRequest into the request that
        // is checked.
        val locationRequest = LocationRequest().apply {
            setInterval(request.locationRequest.interval)
            setFastestInterval(request.locationRequest.fastestInterval)
            setMaxWaitTime(request.locationRequest.maxWaitTime)
        }
        val settingsRequest = LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build()
        LocationServices.getSettingsClient(context)
            .checkLocationSettings(settingsRequest)
            .addOnCompleteListener { onSettingsResult(locationResult, it) }
    }

}
