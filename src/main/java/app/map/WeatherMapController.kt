package app.map

import eu.lansario.weather.R

import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.config.AppUtils
import app.config.BitmapUtils
import app.config.DateTimeUtils
import app.config.LocationUtils2
import app.config.StringUtils
import app.config.WeatherIcon
import app.consent.mode.CurrentWeatherItem
import app.geo.CameraState
import app.geo.GeoPoint
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * The current-weather station map: one marker per station, titled with its name and temperature,
 * showing the station's weather symbol (or a plain dot) and carrying its station id. A tap on a
 * marker's info window hands that id to the locality callback. The map is null until onMapReady
 * and again after clear(); calls then do nothing.
 */
class WeatherMapController(private val context: Context) : OnMapReadyCallback {

    private var map: GoogleMap? = null
    private var mapReadyListener: ((Unit) -> Unit)? = null
    private var localityCallback: ((String) -> Unit)? = null
    private var initialCamera: CameraState? = null
    private var compactMarkers = false

    private val stationMarkers = mutableListOf<Marker>()
    private var userMarker: Marker? = null

    /** Null before the map is ready and after clear(). */
    val cameraPosition: CameraState?
        get() {
            val position = map?.cameraPosition ?: return null
            return CameraState(
                GeoPoint(position.target.latitude, position.target.longitude),
                position.bearing,
                position.tilt,
                position.zoom
            )
        }

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        setupMap(map)
        mapReadyListener?.invoke(Unit)
    }

    /**
     * Adds the map fragment into [container] unless it is already there, and calls [onReady] once
     * the map is ready. With no fragment and no container nothing happens.
     */
    fun attachMapFragment(
        container: ViewGroup?,
        fragmentManager: FragmentManager,
        tag: String,
        onReady: (Unit) -> Unit
    ) {
        var fragment = fragmentManager.findFragmentByTag(tag) as SupportMapFragment?
        if (fragment == null) {
            container ?: return
            fragment = SupportMapFragment.newInstance()
            fragmentManager.beginTransaction().add(container.id, fragment, tag).commit()
        }
        mapReadyListener = onReady
        fragment.getMapAsync(this)
    }

    fun setLocalityCallback(callback: (String) -> Unit) {
        localityCallback = callback
    }

    /** Takes effect when the map becomes ready; without it the map starts over the country. */
    fun setInitialCamera(state: CameraState?) {
        initialCamera = state
    }

    /** Smaller station symbols; applies to the markers of the next setItems. */
    fun setCompactMarkers(compact: Boolean) {
        compactMarkers = compact
    }

    /**
     * Replaces the station markers. With [currentWeather] each marker shows the station's current
     * weather symbol; without it, or for a station without one, a plain dot.
     */
    fun setItems(items: List<CurrentWeatherItem>, currentWeather: Boolean) {
        val googleMap = map ?: return
        stationMarkers.forEach { it.remove() }
        stationMarkers.clear()

        val isDay = DateTimeUtils.isDaytimeNow()
        val size = AppUtils.dpToPx(context, if (compactMarkers) 24 else 36)
        for (item in items) {
            val iconRes = (if (currentWeather) WeatherIcon.getIconRes(item.icon, isDay) else null) ?: R.drawable.circle
            val icon = Bitmap.createScaledBitmap(BitmapUtils.loadDrawableBitmap(context, iconRes), size, size, true)
            val title = item.stationName + " " +
                context.getString(R.string.temperature_format, StringUtils.formatFloat(item.temperature))
            stationMarkers += googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(item.location.latitude, item.location.longitude))
                    .title(title)
                    .snippet(item.stationId)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
            )
        }
    }

    fun animateTo(target: GeoPoint, zoom: Float, duration: Int) {
        map?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(target.latitude, target.longitude), zoom),
            duration,
            null
        )
    }

    /**
     * Shows the user's position. With [moveCamera] and a position inside the country the camera
     * goes there and [onShown] runs.
     */
    fun updateUserLocation(moveCamera: Boolean, location: Location?, onShown: (Unit) -> Unit) {
        val loc = location ?: return
        val point = GeoPoint(loc.latitude, loc.longitude)
        if (moveCamera && LocationUtils2.getSlovakiaBounds().contains(point)) {
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(loc.latitude, loc.longitude), 8f), null)
            onShown(Unit)
        }

        val marker = userMarker
        if (marker != null) {
            marker.position = LatLng(loc.latitude, loc.longitude)
        } else {
            val googleMap = map ?: return
            userMarker = googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(loc.latitude, loc.longitude))
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapUtils.loadDrawableBitmap(context, R.drawable.ic_user_location)))
            )
        }
    }

    /** Drops the map and its listeners; later calls do nothing. */
    fun clear() {
        map?.setOnInfoWindowClickListener(null)
        map = null
        mapReadyListener = null
        stationMarkers.clear()
        userMarker = null
    }

    private fun setupMap(map: GoogleMap) {
        map.uiSettings.setRotateGesturesEnabled(false)
        map.uiSettings.setMapToolbarEnabled(false)

        val bounds = LocationUtils2.getSlovakiaBounds()
        map.setLatLngBoundsForCameraTarget(
            LatLngBounds(
                LatLng(bounds.southwest.latitude, bounds.southwest.longitude),
                LatLng(bounds.northeast.latitude, bounds.northeast.longitude)
            )
        )
        map.setMinZoomPreference(7f)
        map.setMaxZoomPreference(12f)

        val camera = initialCamera
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(LatLng(camera.target.latitude, camera.target.longitude), camera.zoom)))
        } else {
            val center = LocationUtils2.getSlovakiaCenter()
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(center.latitude, center.longitude), 7f))
        }

        // The user's own marker carries no station.
        map.setOnInfoWindowClickListener { marker ->
            val stationId = marker.snippet
            if (marker != userMarker && stationId != null) localityCallback?.invoke(stationId)
        }
    }
}
