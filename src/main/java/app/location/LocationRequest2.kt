package app.location

/**
 * What a location request asks for: the priority (100 high accuracy, 102 balanced, 104 low
 * power), the update interval, which is also the fastest one accepted, and the longest wait for
 * a batch of updates, in ms.
 */
data class LocationRequest2(val priority: Int, val fastestInterval: Long, val maxWaitTime: Long) {
    val interval: Long get() = fastestInterval
}
