package app.location

/**
 * How often to ask for location updates. The update interval is the fastest interval: callers
 * give only that and the longest wait for batched updates.
 */
data class LocationRequest2(val priority: Int, val fastestInterval: Long, val maxWaitTime: Long) {
    val interval: Long get() = fastestInterval
}
