/*
 * Holds one Wi-Fi state sample: a time plus two state strings.
 */
package app.connectivity

data class DetailedWifiState(
    val time: Long,
    val state: String,
    val detailedState: String
)
