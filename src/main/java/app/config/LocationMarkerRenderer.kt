/*
 * Places a device location on a map image by linear interpolation inside MapTiles.getMapBounds().
 * The location becomes relative x and y fractions, which must lie in 0..1, and these are scaled to
 * pixels for a red dot. The dot is drawn on a mutable copy. The file also crops oversized chart
 * images to a fixed region.
 */
package app.config

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.location.Location
import android.util.Pair
import u3.GeoBounds
import app.geo.GeoPoint

object LocationMarkerRenderer {

    /**
     * x grows east from the south-west corner, and y grows south from the north edge to match
     * image rows. For bounds lat 47..49 and lon 16..22, the point (48, 19) gives x = 3/6 = 0.5 and
     * y = 1/2 = 0.5, the image centre.
     */
    private fun computeRelativePosition(bounds: GeoBounds, point: GeoPoint): Pair<Double, Double> {
        val latDif = bounds.northEast.latitude - bounds.southWest.latitude
        val lonDif = bounds.northEast.longitude - bounds.southWest.longitude
        val pointLonDif = point.longitude - bounds.southWest.longitude
        val pointLatDif = bounds.northEast.latitude - point.latitude
        val x = pointLonDif / lonDif
        val y = pointLatDif / latDif
        return Pair(x, y)
    }

    private fun isWithinUnitRange(value: Double): Boolean {
        return 0.0 <= value && value <= 1.0
    }

    fun drawLocationMarker(location: Location?, bitmap: Bitmap): Bitmap {
        // The copy is returned even when no dot is drawn, so the caller's bitmap is never drawn
        // on.
        val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val point = locationPoint(bitmap.width, bitmap.height, location) ?: return mutableBitmap

        val canvas = Canvas(mutableBitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.setARGB(255, 255, 0, 0)
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 4f, paint)
        return mutableBitmap
    }

    private fun locationPoint(width: Int, height: Int, location: Location?): Point? {
        if (location == null) return null
        val bounds = MapTiles.getMapBounds()
        val point = computeRelativePosition(bounds, GeoPoint(location.latitude, location.longitude))
        // A null location, or a fraction outside 0..1 on either axis, leaves the image unmarked.
        if (!isWithinUnitRange(point.first)) {
            return null
        }
        if (isWithinUnitRange(point.second)) {
            return Point(
                (point.first * width).toInt(),
                (point.second * height).toInt(),
            )
        }
        return null
    }

    // crop images larger than 720 x 390 to the 510 x 280 region at (210, 110)
    fun cropCalbevex(bitmap: Bitmap): Bitmap {
        var croppedBitmap = bitmap
        // The crop region ends at x 210+510 = 720 and y 110+280 = 390, so it fits inside any image
        // that passes this check.
        if (croppedBitmap.width > 720 && croppedBitmap.height > 390) {
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, 210, 110, 510, 280)
        }
        return croppedBitmap
    }
}
