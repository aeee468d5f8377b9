/*
 * Publishes device locations to lifecycle observers, starting with a fast update rate and dropping
 * to a slower one once a fix arrives. onActive posts the last known location and requests updates
 * with highAccuracySettings. The callback's first result re-registers with balancedSettings,
 * guarded by requesting, and onInactive removes updates and clears that flag. All updates are
 * delivered on the main looper, so setValue runs on the main thread. When Play Services are
 * missing, client stays null and observers receive nothing.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import logging.Logger
import app.location.LocationResult2

class LocationLiveData(private val context: Context) : LiveData<LocationResult2>() {

    /** Settings for location requests when observing starts */
    private val highAccuracySettings =
        LocationRequest2(100, 2_000L, 1_000L)
    /** Settings for location requests after the first location result */
    val balancedSettings =
        LocationRequest2(104, 60_000L, 30_000L)

    /**
     * Set once the first result has moved updates to balancedSettings; cleared when observing
     * stops, so each new round of observing makes that switch again.
     */
    private var requesting = false

    /**
     * This is null when Play Services were unavailable at construction. Every use checks for null,
     * so no updates are requested in that case.
     */
    private val client: FusedLocationProviderClient?

    init {
        client = if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            LocationServices.getFusedLocationProviderClient(context) else {
            Logger.error("Google Play Services unavailable")
            null
        }
    }

    private val callback: LocationCallback = object : LocationCallback() {

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            super.onLocationAvailability(locationAvailability)
            Logger.info(locationAvailability.toString())
            // Posts an empty result only if nothing has been posted yet, so a known location is
            // not overwritten when availability drops.
            if (!locationAvailability.isLocationAvailable && value == null) {
                setValue(LocationResult2(null))
            }
        }

        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            setValue(LocationResult2(locationResult.lastLocation))
            // On the first fix while someone observes, the high-rate registration is removed and
            // the same callback is registered again with balancedSettings. Later results skip this
            // because requesting stays true.
            if (!requesting && hasActiveObservers()) {
                requesting = true
                client?.removeLocationUpdates(this)
                client?.apply {
                    val locationRequest = LocationRequest.create().apply {
                        setInterval(balancedSettings.interval)
                        setFastestInterval(balancedSettings.fastestInterval)
                        setMaxWaitTime(balancedSettings.maxWaitTime)
                    }
                    requestLocationUpdates(locationRequest, this@LocationLiveData.callback,
                        Looper.getMainLooper())
                }
            }
        }
    }

    private fun onLastLocationResult(task: Task<Location>) {
        if (task.isSuccessful) value = LocationResult2(task.result, true)
        else Logger.info("Failed getting last known location")
    }

    override fun onActive() {
        super.onActive()
        if (client != null) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // The last known location arrives asynchronously and is posted alongside the live
                // updates.
                client.lastLocation.addOnCompleteListener(::onLastLocationResult)
                val locationRequest = LocationRequest.create().apply {
                    setInterval(highAccuracySettings.interval)
                    setFastestInterval(highAccuracySettings.fastestInterval)
                    setMaxWaitTime(highAccuracySettings.maxWaitTime)
                }
                client.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
            } else Logger.warn("Cannot start observing, no permission")
        }
    }

    override fun onInactive() {
        super.onInactive()
        // Stops updates whenever no observer is active. Resetting requesting makes the next
        // onActive start again at the high rate before switching.
        client?.removeLocationUpdates(callback)
        requesting = false
    }
}
