/*
 * Location helpers: finding the nearest City within a distance limit, fixed bounding boxes and a
 * centre point for Slovakia, and checks for location permissions and for whether device location
 * is switched on.
 */
package app.config

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.model.City
import u3.GeoBounds
import app.geo.GeoPoint

object LocationUtils2 {

    fun findNearestLocality(localities: List<City>, latLng: GeoPoint, maxDist: Float): City? {
        val distances = arrayOfNulls<Float>(localities.size)

        var minDist = Float.MAX_VALUE
        var nearest: City? = null

        for (i in localities.indices) {
            val locality = localities[i]
            distances[i] = locality.latLng.distanceBetween(latLng)
            // Both comparisons are strict. On a tie the earlier city is kept, and a city exactly
            // at maxDist is rejected. An empty list or no city in range gives null.
            if (distances[i]!! < minDist && distances[i]!! < maxDist) {
                nearest = locality
                minDist = distances[i]!!
            }
        }

        return nearest
    }

    fun getSlovakiaBounds(): GeoBounds {
        // The first point has the smaller latitude and longitude, so it is the south-west corner.
        return GeoBounds(
            GeoPoint(47.731171, 16.833183),
            GeoPoint(49.613764, 22.558496),
        )
    }

    fun getSlovakiaCenter(): GeoPoint {
        return GeoPoint(48.720791, 19.375389)
    }

    fun getSlovakiaRegionBounds(): GeoBounds {
        return GeoBounds(
            GeoPoint(47.731171, 16.833183),
            GeoPoint(49.613764, 22.558496),
        )
    }

    fun getExtendedSlovakiaBounds(): GeoBounds {
        // This box encloses the plain Slovakia bounds on every side.
        return GeoBounds(
            GeoPoint(47.407995, 16.190698),
            GeoPoint(49.850742, 23.371866),
        )
    }

    fun hasBackgroundLocationPermission(context: Context): Boolean {
        // Background location became a separate runtime permission only in Android 10 (Q). Before
        // that it comes with foreground access, so true is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            return true
        }
    }

    fun hasFineLocationPermission(context: Context): Boolean {
        // Only the fine permission is checked, so a user who grants only approximate location gets
        // false.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(context: Context): Boolean {
        // LocationManager.isLocationEnabled exists only from Android 9 (P). Older versions read
        // the deprecated secure setting instead, which falls back to 0, LOCATION_MODE_OFF, when
        // absent.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            @Suppress("DEPRECATION")
            val locationMode =
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, 0)
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            manager.isLocationEnabled
        }
    }
}
