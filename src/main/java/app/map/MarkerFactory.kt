package app.map

import android.content.Context
import app.config.BitmapUtils
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import eu.lansario.weather.R
import model.UserLocation

/**
 * Markers of the places the user saved: at the place's coordinates, titled with its name (the
 * info windows show the title).
 */
object MarkerFactory {

    fun createMarkerOptions(context: Context, userLocation: UserLocation): MarkerOptions {
        val point = userLocation.coordinates!!
        return MarkerOptions()
            .position(LatLng(point.lat, point.lng))
            .title(userLocation.name)
            .icon(BitmapDescriptorFactory.fromBitmap(BitmapUtils.loadDrawableBitmap(context, R.drawable.location)))
    }
}
