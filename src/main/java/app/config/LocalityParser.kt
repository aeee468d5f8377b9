/*
 * Reads the bundled raw XML resource of localities into Locality objects and picks the one closest
 * to a device location. loadLocalities points a non-namespace-aware pull parser at the resource
 * stream, and parseLocalities walks its tags, building a locality from the attributes of each
 * "loc" element. findNearestLocality then scans that list linearly by distance.
 */
package app.config

import eu.lansario.weather.R

import android.content.Context
import android.location.Location
import app.geo.GeoPoint
import app.model.Locality
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.IOException

object LocalityParser {

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseLocalities(parser: XmlPullParser): List<Locality> {
        val localities = ArrayList<Locality>()
        var token = XmlPullParser.START_TAG
        while (true) {
            // Each loc is expected to be an empty element, whose own end tag parser.next consumes.
            // Any other end tag that nextTag reaches, such as the root's, stops the loop.
            token = parser.nextTag()
            if (token == XmlPullParser.START_TAG) {
                if (parser.name == "loc") {
                    val name = parser.getAttributeValue(null, "name")
                    val niceName = parser.getAttributeValue(null, "nice-name")
                    // A missing or non-numeric id throws, which aborts the whole load.
                    val id = parser.getAttributeValue(null, "id").toInt()
                    val lat = AppUtils.parseDecimal(parser.getAttributeValue(null, "lat"))
                    val lon = AppUtils.parseDecimal(parser.getAttributeValue(null, "lon"))
                    val locality = Locality().also {
                        it.name = name
                        it.niceName = niceName
                        it.id = id
                        // Every parsed locality starts visible with rank 0.
                        it.hidden = false
                        it.rank = 0
                        it.point = GeoPoint(lat, lon)
                    }
                    localities.add(locality)
                }
                token = parser.next()
            } else {
                break
            }
        }

        return localities
    }

    fun findNearestLocality(localities: List<Locality>, inputLocation: Location): Locality? {
        var nearestLocality: Locality? = null
        // Starting from Float.MAX_VALUE lets the first locality within range win. The result is
        // null for an empty list or when no locality is nearer than the limit.
        var minDistance = Float.MAX_VALUE
        for (locality in localities) {
            // A locality without a point throws here.
            val distance = inputLocation.distanceTo(locality.point!!.location)
            // ignore localities farther than 20 km
            if (distance < minDistance && distance < 20000f) {
                minDistance = distance
                nearestLocality = locality
            }
        }

        return nearestLocality
    }

    fun loadLocalities(context: Context): List<Locality> {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = false
        val parser = factory.newPullParser()
        // use closes the resource stream after parsing, even when parsing throws.
        return context.resources.openRawResource(R.raw.localities).use {
            parser.setInput(it, "UTF-8")
            parseLocalities(parser)
        }
    }
}
