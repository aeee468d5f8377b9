/*
 * Reads the fused provider's last known location once and hands it to the caller's callback,
 * passing null when the task fails.
 */
package app.location

import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import logging.Logger

class LastLocationFetcher(private val context: Context) {

    private fun onLastLocationComplete(
        function: (Location?) -> Unit,
        task: Task<Location>
    ) {
        // A successful task can still carry a null location, so callers must handle null on either
        // path.
        if (task.isSuccessful) function(task.result)
        else {
            Logger.error("Failed getting lastLocation")
            function(null)
        }
    }

    fun requestLastLocation(function: (Location?) -> Unit) {
        LocationServices.getFusedLocationProviderClient(context)
            .lastLocation
            .addOnCompleteListener { onLastLocationComplete(function, it) }
    }
}
