/*
 * Places a Google Maps fragment and manages what is drawn on it: two bitmap ground overlays, a
 * GeoJSON weather layer, clustered markers, saved-location markers and the user's position marker.
 * The host calls attachMap first; once onMapReady runs, configureMap clears the map, resets
 * padding, gestures, camera limits and camera, and rebuilds the marker managers and weather layer.
 * Until then `map` is null, so most public calls do nothing. Map objects are kept in fields and
 * updated in place, and configureMap nulls them because `clear()` has already removed them.
 */
package app.map

import eu.lansario.weather.R

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.config.AppUtils
import app.config.BitmapUtils
import app.config.LocationUtils2
import app.config.MapTiles
import model.UserLocation
import app.geo.CameraState
import u3.GeoBounds
import app.geo.GeoPoint
import logging.Logger
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.collections.MarkerManager
import com.google.maps.android.data.geojson.GeoJsonLayer
import java.io.IOException
import org.json.JSONException

/**
 * Implements OnMapReadyCallback so that attachMap can pass itself to getMapAsync and receive the
 * map.
 */
class MapController2(private val context: Context) : OnMapReadyCallback {

    private var map: GoogleMap? = null

    /**
     * Ground overlays are kept so that later calls swap their image or transparency instead of
     * adding another overlay on each update.
     */
    private var primaryOverlay: GroundOverlay? = null
    private var secondaryOverlay: GroundOverlay? = null

    /**
     * Kept so that applyWeatherLayer can remove the previous GeoJSON layer before it builds a new
     * one.
     */
    private var heatmapProvider: GeoJsonLayer? = null
    private var clusterManager: ClusterManager<MarkerItem>? = null
    private var markerManager: MarkerManager? = null
    /**
     * The collection created in setupLayers that holds the saved-location markers and owns their
     * click, info-window and info-window-click handlers.
     */
    private var markerCollection: MarkerManager.Collection? = null

    private var userMarker: Marker? = null
    /**
     * Camera saved by setCameraState; it is read only inside configureMap, so it takes effect on
     * the next map-ready callback.
     */
    private var cameraState: CameraState? = null
    /**
     * Markers created by updateMarkers, each tagged with its UserLocation; handleInfoWindowClick
     * and the info window adapter use this list to tell them apart from other markers.
     */
    private val markers = ArrayList<Marker>()

    /**
     * Empty lambdas by default, so the map handlers can invoke them without null checks before the
     * host sets them.
     */
    private var mapReadyListener: (Unit) -> Unit = {}
    private var longClickListener: (GeoPoint) -> Unit = {}
    private var removeListener: (UserLocation) -> Unit = {}

    private val infoWindowClickListener =
        OnInfoWindowClickListener { marker -> handleInfoWindowClick(marker) }
    private val mapLongClickListener =
        OnMapLongClickListener { latLng -> handleLongClick(latLng) }

    /**
     * Called when the map is ready to be used.
     */
    override fun onMapReady(map: GoogleMap) {
        // The field is assigned before configureMap because applyWeatherLayer builds the GeoJSON
        // layer from this field rather than from the parameter.
        this.map = map
        configureMap(map)
        // Invoked only after configuration, so the host can add overlays and markers to a map
        // whose layers and managers already exist.
        mapReadyListener.invoke(Unit)
    }

    /**
     * Attaches map fragment to the given fragment manager and requests the map.
     */
    fun attachMap(
        container: ViewGroup?,
        fragmentManager: FragmentManager,
        mapTag: String,
        mapReadyListener: (Unit) -> Unit
    ) {
        // Attempt to find existing map fragment in the given FragmentManager.
        var fragment = fragmentManager.findFragmentById(R.id.map) as SupportMapFragment?

        // Create and add a new map fragment when none exists.
        if (fragment == null) {
            // A new fragment is created only when none is registered under R.id.map, so
            // reattaching reuses the existing fragment and its map.
            fragment = SupportMapFragment.newInstance()
            // With no existing fragment and a null container, the method returns here without
            // adding the fragment, requesting the map or storing the listener.
            container ?: return
            fragmentManager.beginTransaction()
                .add(R.id.map, fragment, mapTag)
                .commit()
        }

        // The map arrives later through onMapReady.
        fragment.getMapAsync(this)
        this.mapReadyListener = mapReadyListener
    }

    /**
     * Updates markers with new user locations.
     */
    fun updateMarkers(userLocations: List<UserLocation>) {
        // Old markers are removed through the collection that owns them, and then the list is
        // emptied, so each call replaces the whole set rather than adding to it.
        for (marker in markers) {
            markerCollection?.remove(marker)
        }
        markers.clear()
        for (userLocation in userLocations) {
            val markerOptions = MarkerFactory.createMarkerOptions(context, userLocation)
            // Before setupLayers has run the collection is null, so every location is skipped and
            // the list stays empty.
            val nextMarker = markerCollection?.addMarker(markerOptions) ?: continue
            // The tag lets handleInfoWindowClick return the matching UserLocation to
            // removeListener.
            nextMarker.tag = userLocation
            markers.add(nextMarker)
        }
    }

    /**
     * Animates camera to provided coordinate with optional zoom.
     */
    fun animateCamera(newLatLng: GeoPoint, zoomLevel: Float, durationMs: Int) {
        // Does nothing when the map is not ready. Passing a null callback means the caller is not
        // told when the animation ends.
        map?.animateCamera(
            CameraUpdateFactory
                .newLatLngZoom(LatLng(newLatLng.lat, newLatLng.lng), zoomLevel),
            durationMs,
            null
        )
    }

    /**
     * Sets a callback invoked when user taps the info window of a user location marker.
     */
    fun setRemoveListener(removeListener: (UserLocation) -> Unit) {
        this.removeListener = removeListener
    }

    /**
     * Obtains current camera state of the map.
     */
    fun getCameraState(): CameraState? {
        // Returns null before onMapReady. Otherwise it copies target, bearing, tilt and zoom into
        // a CameraState, which the host can later pass to setCameraState.
        val cameraPosition = map?.cameraPosition ?: return null
        return CameraState(
            position = GeoPoint(
                lat = cameraPosition.target.latitude,
                lng = cameraPosition.target.longitude
            ),
            bearing = cameraPosition.bearing,
            tilt = cameraPosition.tilt,
            zoom = cameraPosition.zoom
        )
    }

    /**
     * Sets primary overlay into map application.
     */
    fun setPrimaryOverlay(geoBounds: GeoBounds, bitmap: Bitmap, transparency: Float) {
        val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        val overlay = primaryOverlay
        // Creates the overlay on the first call only. Later calls replace only the image, so new
        // bounds and transparency arguments are ignored until configureMap nulls the field.
        if (overlay == null) {
            // No z-index is set here, so it keeps the library default of 0 and draws under the
            // secondary overlay at 0.1.
            primaryOverlay = map?.addGroundOverlay(
                GroundOverlayOptions()
                    .positionFromBounds(
                        LatLngBounds(
                            LatLng(geoBounds.southWest.lat, geoBounds.southWest.lng),
                            LatLng(geoBounds.northEast.lat, geoBounds.northEast.lng)
                        )
                    )
                    .image(bitmapDescriptor)
                    .transparency(transparency)
            )
        } else {
            overlay.setImage(bitmapDescriptor)
        }
    }

    /**
     * Sets a callback invoked when user long taps on map.
     */
    fun setLongClickListener(longClickListener: (GeoPoint) -> Unit) {
        this.longClickListener = longClickListener
    }

    /**
     * Updates user location on map with provided coordinates.
     */
    fun updateUserLocation(
        centerOnUserLocation: Boolean,
        location: Location?,
        onLocationUpdated: (Unit) -> Unit
    ) {
        // A null location leaves the camera and the user marker unchanged.
        location ?: return
        val geoPoint = GeoPoint(location.latitude, location.longitude)

        // The camera moves only when centering is requested and the point lies inside
        // LocationUtils2.getSlovakiaBounds(). It animates to zoom 8, which is within the 6 to 12
        // range set in configureMap.
        if (centerOnUserLocation && LocationUtils2.getSlovakiaBounds().contains(geoPoint)) {
            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(LatLng(geoPoint.lat, geoPoint.lng), 8f),
                null
            )
            // Called as soon as the animation starts, not when it finishes, and only when the
            // camera is moved.
            onLocationUpdated.invoke(Unit)
        }

        // After the first call the same marker is moved rather than recreated. If the map was null
        // the field stays null, and the next call tries to add the marker again.
        val localUserMarker = userMarker
        if (localUserMarker != null) {
            localUserMarker.position = LatLng(location.latitude, location.longitude)
        } else userMarker = map?.addMarker(
            MarkerOptions()
                .position(LatLng(location.latitude, location.longitude))
                .anchor(0.5F, 0.5F)
                .icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapUtils.loadDrawableBitmap(context, R.drawable.layer_map_current_location)!!
                    )
                )
        )
    }

    /**
     * Removes secondary overlay from map.
     */
    fun clearSecondaryOverlay() {
        secondaryOverlay?.remove()
        // Clearing the reference makes the next setSecondaryOverlay call create a new overlay
        // instead of updating the removed one.
        secondaryOverlay = null
    }

    /**
     * Sets stored camera state.
     */
    fun setCameraState(cameraState: CameraState?) {
        // Stores the value only; the camera does not move until configureMap runs.
        this.cameraState = cameraState
    }

    /**
     * Sets transparency of primary overlay.
     */
    fun setPrimaryOpacity(opacity: Float) {
        // The value goes to the Maps transparency property, where 0 is opaque and 1 is invisible,
        // so a higher value hides the overlay more.
        primaryOverlay?.setTransparency(opacity)
    }

    /**
     * Sets transparency of secondary overlay.
     */
    fun setSecondaryOpacity(opacity: Float) {
        secondaryOverlay?.setTransparency(opacity)
    }

    /**
     * Sets secondary overlay into map application.
     */
    fun setSecondaryOverlay(
        geoBounds: GeoBounds,
        bitmap: Bitmap,
        transparency: Float
    ) {
        val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        val overlay = secondaryOverlay
        if (overlay == null) {
            // A z-index of 0.1 puts this overlay above the primary overlay (default 0) and below
            // the weather polygons at 0.2. As with the primary overlay, reuse replaces only the
            // image.
            secondaryOverlay = map?.addGroundOverlay(
                GroundOverlayOptions()
                    .zIndex(0.1f)
                    .positionFromBounds(
                        LatLngBounds(
                            LatLng(geoBounds.southWest.lat, geoBounds.southWest.lng),
                            LatLng(geoBounds.northEast.lat, geoBounds.northEast.lng)
                        )
                    )
                    .image(bitmapDescriptor)
                    .transparency(transparency)
            )
        } else {
            overlay.setImage(bitmapDescriptor)
        }
    }

    /**
     * Sets map style on or off.
     */
    fun setDarkStyle(enabled: Boolean) {
        if (enabled) {
            // Turning the style on loads the night style resource. Turning it off sets a null
            // style, which restores the default look. The weather layer's stroke colour is left
            // unchanged.
            map?.let { applyMapStyle(it) }
        } else {
            map?.setMapStyle(null)
        }
    }

    /**
     * Configures map's rendering and services.
     */
    private fun configureMap(map: GoogleMap) {
        // `clear()` removes every overlay, marker and layer, so the references below are nulled,
        // and the setters then recreate those objects instead of updating removed ones.
        map.clear()

        primaryOverlay = null
        secondaryOverlay = null
        userMarker = null

        val resources = context.resources
        // In landscape the left padding is 40dp; the bottom padding is always 50dp. The controls
        // and the camera centre shift to match.
        map.setPadding(
            if (AppUtils.run { resources.isLandscape() }) AppUtils.dpToPx(context, 40) else 0,
            0,
            0,
            AppUtils.dpToPx(context, 50)
        )

        map.uiSettings.setRotateGesturesEnabled(false)
        map.uiSettings.setMapToolbarEnabled(false)

        setupLayers(map)

        map.setOnMapLongClickListener(mapLongClickListener)

        // The camera target is kept within the MapTiles bounds, and zoom is limited to levels 6
        // through 12.
        val mapTiles = MapTiles.getBounds()
        val southwest = LatLng(mapTiles.southWest.lat, mapTiles.southWest.lng)
        val northEast = LatLng(mapTiles.northEast.lat, mapTiles.northEast.lng)
        map.setLatLngBoundsForCameraTarget(LatLngBounds(southwest, northEast))
        map.setMinZoomPreference(6f)
        map.setMaxZoomPreference(12f)

        // A saved state restores only the target and zoom; the stored bearing and tilt are not
        // applied. With no saved state the camera starts at the LocationUtils2 centre at zoom 6,
        // the minimum.
        val cameraState = this.cameraState
        if (cameraState != null) {
            map.moveCamera(
                CameraUpdateFactory
                    .newCameraPosition(
                        CameraPosition.fromLatLngZoom(
                            LatLng(
                                cameraState
                                    .position.lat,
                                cameraState
                                    .position.lng
                            ),
                            cameraState.zoom
                        )
                    )
            )
        } else {
            val slovakiaCenter = LocationUtils2.getSlovakiaCenter()
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                LatLng(slovakiaCenter.lat, slovakiaCenter.lng),
                6f
            )
            map.moveCamera(cameraUpdate)
        }

        if (AppUtils.isDarkMode(context)) applyMapStyle(map)
        // Runs after setupLayers because it needs the cluster manager's MarkerManager. The
        // dark-mode flag picks the polygon stroke colour.
        applyWeatherLayer(AppUtils.isDarkMode(context))
    }

    /**
     * Applies style to map.
     */
    private fun applyMapStyle(googleMap: GoogleMap) {
        try {
            // `setMapStyle` returns false when the style JSON cannot be parsed. A missing resource
            // throws instead. In both cases the error is logged and the map keeps its current
            // style.
            val success: Boolean = googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    context,
                    R.raw.google_night_theme
                )
            )
            if (!success) Logger.logMessage("Style parsing failed.")
        } catch (unavailingPbException: Resources.NotFoundException) {
            Logger.logError(unavailingPbException, "Can't find style.")
        }
    }

    /**
     * Sets up clickable marker layer.
     */
    private fun setupLayers(map: GoogleMap) {
        // A single MarkerManager is shared by the saved-location collection, the cluster manager
        // and the GeoJSON layer, so each marker's clicks go to the handlers of the collection that
        // owns it.
        val nextMarkerManager = MarkerManager(map)
        markerManager = nextMarkerManager
        markerCollection = nextMarkerManager.newCollection()
        val localCollection = markerCollection!!

        val nextClusterManager = ClusterManager<MarkerItem>(context, map, nextMarkerManager)
        clusterManager = nextClusterManager
        // The cluster manager listens for camera idle so clusters are recalculated after every pan
        // or zoom.
        map.setOnCameraIdleListener(nextClusterManager)
        nextClusterManager.setRenderer(StationClusterRenderer(context, map, nextClusterManager))
        // Tapping a cluster zooms in one level on it instead of opening an info window.
        nextClusterManager.clusterMarkerCollection.setOnMarkerClickListener { marker -> zoomInOnMarker(marker, map) }

        localCollection.setOnMarkerClickListener { marker -> onMarkerClick(marker, map) }
        localCollection.setInfoWindowAdapter(object : InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker): View? {
                // Saved-location markers get the inflated layout. For any other marker, returning
                // null here and from getInfoContents makes the library show its default info
                // window.
                return if (markers.contains(marker)) inflateInfoView(marker) else null
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }
        })
        localCollection.setOnInfoWindowClickListener(infoWindowClickListener)
    }

    /**
     * Applies all configurations for weather layer.
     */
    fun applyWeatherLayer(isDarkMode: Boolean) {
        // Precondition: setupLayers must have run, because the cluster manager is dereferenced
        // with `!!`. The old layer is removed first, so calling this again, for example after a
        // theme change, does not stack copies of the polygons.
        try {
            heatmapProvider?.removeLayerFromMap()
            heatmapProvider = GeoJsonLayer(
                map,
                R.raw.weather_layer,
                context,
                clusterManager!!.markerManager,
                null,
                null,
                null
            )
            // Only the default polygon style is changed: white strokes in dark mode and black
            // otherwise, 3px wide, at z-index 0.2, above both ground overlays.
            val nextHeatmap = heatmapProvider?.getDefaultPolygonStyle()
            nextHeatmap?.setStrokeColor(if (isDarkMode) Color.WHITE else Color.BLACK)
            nextHeatmap?.setStrokeWidth(3.0f)
            nextHeatmap?.setZIndex(0.2f)
            heatmapProvider?.addLayerToMap()
        } catch (ex: IOException) {
            Logger.logException(ex)
        } catch (ex: JSONException) {
            Logger.logException(ex)
        }
    }

    /**
     * Centers camera on tapped marker.
     */
    private fun onMarkerClick(marker: Marker, map: GoogleMap): Boolean {
        // Centres the marker over 200ms. Returning true consumes the tap, which suppresses the
        // library's default centring and info window; the info window is then opened manually for
        // every marker except the user's.
        map.animateCamera(CameraUpdateFactory.newLatLng(marker.position), 200, null)
        if (!isCurrentMarker(marker)) marker.showInfoWindow()
        return true
    }

    /**
     * Indicates whether provided marker is user's marker.
     */
    private fun isCurrentMarker(marker: Marker): Boolean {
        // Compares marker ids, so it is false while no user marker exists.
        return userMarker != null && userMarker?.id == marker.id
    }

    /**
     * Indicates whether provided marker is inside my marker collection.
     */
    private fun containsMarker(marker: Marker): Boolean {
        return markers.contains(marker)
    }

    /**
     * Handles action when user long taps on map.
     */
    private fun handleLongClick(latLng: LatLng) {
        longClickListener.invoke(GeoPoint(latLng.latitude, latLng.longitude))
    }

    /**
     * Inflates information view on map.
     */
    private fun inflateInfoView(marker: Marker): View {
        // The layout is inflated with no parent; the map renders the returned view as the whole
        // info window.
        val infoView = LayoutInflater.from(context).inflate(R.layout.image_info, null)
        val infoTitle = infoView.findViewById<TextView>(R.id.info_window_text)
        infoTitle.text = marker.title
        return infoView
    }

    /**
     * Handles action when user taps on information view on map.
     */
    private fun handleInfoWindowClick(marker: Marker) {
        // Only markers in `markers` were tagged with a UserLocation in updateMarkers, so the check
        // ensures the cast applies only to those markers.
        if (containsMarker(marker)) {
            removeListener.invoke(marker.tag as UserLocation)
        }
    }

    /**
     * Zooms camera in by one level, centered on tapped marker.
     */
    private fun zoomInOnMarker(marker: Marker, googleMap: GoogleMap): Boolean {
        // Uses the current zoom plus one; for example, zoom 8 becomes 9. Near the limit the map
        // stops at the maximum of 12. Returning true stops the default cluster click handling.
        googleMap.animateCamera(
            CameraUpdateFactory
                .newLatLngZoom(marker.position, googleMap.cameraPosition.zoom + 1),
            null
        )
        return true
    }
}
