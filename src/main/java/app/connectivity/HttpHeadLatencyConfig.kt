/*
 * An immutable holder for the list of HttpHeadLatencyTask endpoints.
 */
package app.connectivity

data class HttpHeadLatencyConfig(
    val endpointList: List<HttpHeadLatencyTask.Endpoint>
)
