/*
 * Holds a place as country, region and city strings, each defaulting empty.
 */
package app.geo

data class GeoLocation(
    val country: String = "",
    val region: String = "",
    val city: String = ""
) {
    override fun toString(): String = "GeoIP(country=$country, region=$region, city=$city)"
}
