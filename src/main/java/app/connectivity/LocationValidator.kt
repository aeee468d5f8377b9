/*
 * Judges whether a device location is still fresh, using the location settings read from the
 * current config on every call. createExpiryCheck wraps a location in a Runnable that notifies the
 * registered listener when it runs and finds the location invalid or stale.
 */
package app.connectivity

import android.os.Handler

class LocationValidator(
    private val dateTimeRepository: DateTimeRepository,
    private val configRepository: ConfigRepository,
    private val handlerFactory: HandlerFactory
) {
    private var listener: LocationRepository.LocationListener? = null
    private var handler: Handler? = null

    private fun checkLocationExpiry(location: DeviceLocation) {
        if (!location.isValid() ||
            !location.isRecent(dateTimeRepository, getSettings())
        ) {
            Logger.debug("LocationValidator", "Location has expired")
            listener?.onLocationExpired()
        }
    }

    // True once the location is no longer recent enough to be used
    fun isExpired(location: DeviceLocation) = !location.isRecent(dateTimeRepository, getSettings())

    fun getSettings() = configRepository.getConfig().locationConfig

    fun setListener(listener: LocationRepository.LocationListener?) {
        this.listener = listener
    }

    /**
     * Validity and freshness are checked when the Runnable runs, not when it is created.
     */
    fun createExpiryCheck(location: DeviceLocation) = Runnable { checkLocationExpiry(location) }

}
