/*
 * Pairs a server string with a latitude and a longitude.
 */
package app.connectivity

data class ServerResponseTestServer(val latitude : Double , val longitude : Double , val server: String)
