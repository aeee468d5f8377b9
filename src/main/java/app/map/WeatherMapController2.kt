/*
 * Hosts a Google map limited to Slovakia's bounds and to zoom levels 8 to 12. It manages clustered
 * precipitation stations, user location markers kept in their own marker collection, and one
 * current-position marker. initMapFragment requests the map asynchronously. onMapReady then runs
 * setupMap, which clears the map, builds the marker and cluster managers, places the camera,
 * applies dark styling and draws the border layer, and only then calls the ready callback.
 * showStations and updateLocations depend on the managers that this setup creates. Clicks and long
 * presses are forwarded to listeners that the host registers, and clear() detaches and drops the
 * map state.
 */
package app.map

import android.content.Context
import android.content.res.Resources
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
import app.config.StringUtils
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
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.collections.MarkerManager
import com.google.maps.android.data.geojson.GeoJsonLayer
import eu.lansario.weather.R
import model.UserLocation
import eu.lansario.weather.dto.PrecipitationStationData
import org.json.JSONException
import java.io.IOException

class WeatherMapController2(private val context: Context) : OnMapReadyCallback {

    // Core map and managers
    private var map: GoogleMap? = null
    /**
     * Holds the border GeoJSON layer so that updateHeatmap can remove the old layer before adding
     * a new one.
     */
    private var heatmap: GeoJsonLayer? = null
    private var clusterManager: ClusterManager<MarkerItem>? = null
    private var markerManager: MarkerManager? = null
    private var markerCollection: MarkerManager.Collection? = null

    // Selections / markers
    private var selectedMarker: Marker? = null
    /**
     * Holds the markers added by updateLocations. Being in this list is what makes a marker count
     * as a user marker, both for info window clicks and for choosing the info window layout.
     */
    private val markers = mutableListOf<Marker>()

    // Config / callbacks
    private var initialCamera: CameraState? = null
    /**
     * Stored by initMapFragment and invoked at the end of onMapReady, after setup has finished.
     */
    private var onReadyListener: ((Unit) -> Unit)? = null
    private var onLocalitySelectedListener: ((String) -> Unit)? = null
    private var onLongClickListener: ((GeoPoint) -> Unit)? = null
    private var onUserLocationClickListener: ((UserLocation) -> Unit)? = null

    // Listeners kept as properties for cleanup
    private var infoWindowClickListener: GoogleMap.OnInfoWindowClickListener? =
        GoogleMap.OnInfoWindowClickListener { marker ->
            if (isUserMarker(marker)) {
                // updateLocations sets each user marker's tag to its UserLocation, which is what
                // this cast relies on.
                onUserLocationClickListener?.let { cb ->
                    cb.invoke(marker.tag as UserLocation)
                }
            } else {
                val locality = marker.snippet
                // For markers that aren't user markers, the listener is notified only when the
                // snippet is non-null.
                if (locality != null) {
                    onLocalitySelectedListener?.let { cb ->
                        cb.invoke(locality)
                    }
                }
            }
        }
    /**
     * Converts the pressed LatLng into a GeoPoint for the host's callback. It is kept as a
     * property so that clear() can drop it.
     */
    private var mapLongClickListener: GoogleMap.OnMapLongClickListener? =
        GoogleMap.OnMapLongClickListener { latLng -> onLongClickListener?.let { cb -> cb.invoke(GeoPoint(latLng.latitude, latLng.longitude)) } }

    /**
     * Loads R.raw.map_border through the cluster manager's MarkerManager. Polygon outlines are
     * drawn 3px wide, white in dark mode and black otherwise. clusterManager must already exist,
     * so setupMap calls this after setupClusterManager. IO and JSON errors are only logged.
     */
    private fun updateHeatmap(isDark: Boolean) {
        try {
            heatmap?.removeLayerFromMap()
            val layer = GeoJsonLayer(
                map, R.raw.map_border,
                context, clusterManager!!.markerManager, null, null, null
            )
            heatmap = layer
            val polygonStyle = layer.getDefaultPolygonStyle()
            polygonStyle?.setStrokeColor(if (isDark) Color.WHITE else Color.BLACK)
            polygonStyle?.setStrokeWidth(3f)
            heatmap?.addLayerToMap()
        } catch (e: IOException) {
            timber.log.Timber.e(e)
        } catch (e: JSONException) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * Loads the raw retro style. A false result means the map rejected the style. Both that case
     * and a missing resource are logged, and the map keeps its default look.
     */
    private fun applyMapStyle(googleMap: GoogleMap) {
        try {
            val success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.retro_style))
            if (!success) {
                timber.log.Timber.e("Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            timber.log.Timber.e(e, "Can't find style.")
        }
    }

    private fun setupMap(googleMap: GoogleMap) {
        // clear() removes every marker, including the current-position marker, so the reference is
        // reset. This makes updateUserLocation create a new marker instead of moving a removed
        // one.
        googleMap.clear()
        selectedMarker = null
        val ui = googleMap.uiSettings
        ui.setRotateGesturesEnabled(false)
        ui.setMapToolbarEnabled(false)
        // Must come before updateHeatmap, which dereferences clusterManager.
        setupClusterManager(googleMap)
        googleMap.setOnMapLongClickListener(mapLongClickListener)
        // The bounds only restrict where the camera target may go. Edges of the visible area can
        // still extend past them.
        val slovakiaBounds = LocationUtils2.getSlovakiaBounds()
        googleMap.setLatLngBoundsForCameraTarget(
            LatLngBounds(
                LatLng(
                    slovakiaBounds.southwest.latitude,
                    slovakiaBounds.southwest.longitude
                ), LatLng(
                    slovakiaBounds.northeast.latitude,
                    slovakiaBounds.northeast.longitude
                )
            )
        )
        // Camera moves outside 8 to 12 are clamped to these limits.
        googleMap.setMinZoomPreference(8f)
        googleMap.setMaxZoomPreference(12f)
        // Only the saved target and zoom are restored. Saved bearing and tilt are not used.
        if (initialCamera != null) {
            googleMap.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(
                        LatLng(
                            initialCamera!!.target.latitude,
                            initialCamera!!.target.longitude
                        ), initialCamera!!.zoom
                    )
                )
            )
        } else {
            // With no saved camera, the view starts at the center of Slovakia at zoom 8, the
            // minimum allowed.
            val slovakiaCenter = LocationUtils2.getSlovakiaCenter()
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        slovakiaCenter.latitude,
                        slovakiaCenter.longitude
                    ), 8f
                )
            )
        }
        // The retro style is applied only in dark mode, and the border stroke color follows the
        // same check.
        if (AppUtils.isDarkMode(context)) {
            applyMapStyle(googleMap)
        }
        updateHeatmap(AppUtils.isDarkMode(context))
    }

    /**
     * The cluster manager and markerCollection share one MarkerManager, which routes each click to
     * the collection that owns the marker. Registering the cluster manager as the camera-idle
     * listener makes it recluster after every zoom or pan.
     */
    private fun setupClusterManager(googleMap: GoogleMap) {
        markerManager = MarkerManager(googleMap)
        markerCollection = markerManager!!.newCollection()
        clusterManager = ClusterManager(context, googleMap, markerManager)
        googleMap.setOnCameraIdleListener(clusterManager)

        clusterManager!!.setRenderer(StationClusterRenderer(context, googleMap, clusterManager!!))

        // Cluster click → zoom into cluster
        clusterManager!!.clusterMarkerCollection.setOnMarkerClickListener { marker ->
            zoomToCluster(
                googleMap,
                marker
            )
        }
        // Marker click → center on marker
        markerCollection!!.setOnMarkerClickListener { marker ->
            focusMarker(
                googleMap,
                marker
            )
        }
        // Info windows for markers
        markerCollection!!.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            // If both methods return null, the map falls back to its default info window.
            override fun getInfoContents(marker: Marker): View? {
                return null
            }

            override fun getInfoWindow(marker: Marker): View? {
                // The current-position marker uses the default window. User markers get the
                // station layout, and any other marker in the collection gets the location layout.
                return if (isSelectedMarker(marker)) {
                    null
                } else if (markers.contains(marker)) {
                    buildStationInfo(marker)
                } else {
                    buildLocationInfo(marker)
                }
            }
        })
        // Click on info window of a marker
        markerCollection!!.setOnInfoWindowClickListener(infoWindowClickListener)
        // Click on info window of cluster item (e.g., locality)
        clusterManager!!.setOnClusterItemInfoWindowClickListener { item: MarkerItem -> notifyLocalitySelected(item) }
    }

    /**
     * Centers the map on the clicked marker.
     */
    private fun focusMarker(googleMap: GoogleMap, marker: Marker): Boolean {
        // Returning true consumes the click, so the map's own centering and info window handling
        // do not run. The camera pans over 200 ms, and the info window is opened here instead.
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.position), CAMERA_ANIMATION_DURATION_MS, null)
        if (!isSelectedMarker(marker)) {
            marker.showInfoWindow()
        }
        return true
    }

    /**
     * Emits the selected locality id to the listener, if available.
     */
    private fun notifyLocalitySelected(item: MarkerItem) {
        // Items with a null snippet are ignored, so no callback fires for them.
        val localityId = item.snippet
        if (localityId != null) {
            onLocalitySelectedListener?.invoke(localityId)

        }
    }

    /**
     * Zooms into the cluster area by incrementing the current zoom level.
     */
    private fun zoomToCluster(googleMap: GoogleMap, marker: Marker): Boolean {
        // Zooms in one level on the cluster's position. For example, zoom 9.0 becomes 10.0, and
        // the max preference caps the result at 12. Returning true consumes the click.
        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                marker.position, googleMap.cameraPosition.zoom + 1
            ), null
        )
        return true
    }

    private fun buildLocationInfo(marker: Marker): View {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated with no parent because the map only renders it as an info window.
        val view = inflater.inflate(R.layout.info_window_location, null)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        // The title must be non-null here or this throws. Only the text after " - " is shown.
        tvTitle.text = StringUtils.substringAfter(" - ", marker.title!!)
        return view
    }

    private fun buildStationInfo(marker: Marker): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.info_window_stations, null)
        view.findViewById<TextView>(R.id.tvStationTitle).text = marker.title
        return view
    }

    private fun isSelectedMarker(marker: Marker): Boolean {
        // This compares the ids of both markers rather than object identity. It returns false while no
        // selected marker exists.
        selectedMarker?.let { selected ->
            return selected.id == marker.id
        }
        return false
    }

    /**
     * Matches list membership, so cluster markers and the current-position marker never count as
     * user markers.
     */
    private fun isUserMarker(marker: Marker): Boolean = markers.contains(marker)

    /**
     * Provides the map with the initial camera snapshot.
     */
    fun setInitialCamera(state: CameraState?) {
        initialCamera = state
    }

    // OnMapReadyCallback ---------------------------------------------------------------------

    override fun onMapReady(map: GoogleMap) {
        // The map is stored before setup so that public methods which check map can run once setup
        // has started.
        this.map = map
        setupMap(map)
        onReadyListener?.invoke(Unit)
    }

    /**
     * Bootstraps the map fragment inside [container], registering the [mapReady] callback when ready.
     */
    fun initMapFragment(
        container: ViewGroup?,
        childFragmentManager: FragmentManager,
        tag: String,
        mapReady: (Unit) -> Unit
    ) {
        // Reuses a fragment already in map_container, for example after recreation. A new fragment
        // is added only when a container is given. With no container, the method returns before
        // getMapAsync and before the ready listener is stored.
        var mapFragment =
            childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            if (container == null) return
            childFragmentManager.beginTransaction()
                .add(R.id.map_container, mapFragment, tag)
                .commit()
        }
        // The map arrives later in onMapReady on this controller.
        mapFragment!!.getMapAsync(this)
        onReadyListener = mapReady
    }

    /**
     * Replaces all injected user markers with the provided list.
     */
    fun updateLocations(locations: List<UserLocation>) {
        // Remove previous user markers
        for (marker in markers) markerCollection!!.remove(marker)
        // Every earlier user marker is removed first, so the list reflects only the latest
        // locations.
        markers.clear()

        // Add new markers
        for (loc in locations) {
            val options = MarkerFactory.createMarkerOptions(context, loc)
            val marker = markerCollection!!.addMarker(options)
            // The info window click listener reads this tag back to identify the UserLocation.
            marker.tag = loc
            markers.add(marker)
        }
    }

    /**
     * Animates the map towards [newLatLng] with the given [zoom] and [duration].
     */
    fun animateCamera(newLatLng: GeoPoint, zoom: Float, duration: Int) {
        // Does nothing before the map is ready or after clear().
        if (map == null) return

        // Animate camera to a new target
        map!!.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(newLatLng.latitude, newLatLng.longitude),
                zoom
            ), duration, null
        )
    }

    /**
     * Registers a handler for clicks on user location markers.
     */
    fun setUserLocationClickListener(userLocationRemove: (UserLocation) -> Unit) {
        onUserLocationClickListener = userLocationRemove
    }

    /**
     * Clears all resources held by the controller.
     */
    fun clear() {
        // Clear markers and selection
        for (marker in markers) marker.remove()
        // Removes the user markers and the current-position marker, detaches the map listeners,
        // clears the map, and then drops the references. After this, methods that check map or
        // clusterManager become no-ops.
        markers.clear()

        if (selectedMarker != null) {
            selectedMarker!!.remove()
        }

        if (map != null) {
            map!!.setOnInfoWindowClickListener(null)
            map!!.setOnMarkerClickListener(null)
            map!!.setOnMapLongClickListener(null)
            map!!.setInfoWindowAdapter(null)
            map!!.setOnCameraIdleListener(null)
            map!!.clear()
        }
        map = null

        mapLongClickListener = null
        infoWindowClickListener = null
        initialCamera = null
        selectedMarker = null
        clusterManager = null
    }

    /**
     * Returns the current camera state, if the map is ready.
     */
    fun getCameraState(): CameraState? {
        // Return the current camera state
        val googleMap = map ?: return null
        // Bearing and tilt are included here, even though setupMap restores only the target and
        // zoom.
        val cameraPosition = googleMap.cameraPosition ?: return null
        val target = GeoPoint(cameraPosition.target.latitude, cameraPosition.target.longitude)
        return CameraState(target, cameraPosition.bearing, cameraPosition.tilt, cameraPosition.zoom)
    }

    /**
     * Sets the listener triggered when a locality marker is selected.
     */
    fun setLocalitySelectedListener(locality: (String) -> Unit) {
        onLocalitySelectedListener = locality
    }

    /**
     * Sets the listener triggered when the user long-presses on the map.
     */
    fun setLongClickListener(longClick: (GeoPoint) -> Unit) {
        onLongClickListener = longClick
    }

    // Station clustering --------------------------------------------------------------------

    fun showStations(items: List<PrecipitationStationData>, period: Int) {
        // Skipped before the map is ready or after clear(), since clusterManager is null then.
        if (clusterManager != null) {
            val clusterItems = items.map {
                val stationPoint = it.location.coordinates
                val latLng = LatLng(stationPoint.latitude, stationPoint.longitude)
                val props = it.properties
                // period selects the rainfall window in hours. For example, 24 reads rr24h, and an
                // unlisted value such as 2 falls back to rr1h. A null reading becomes 0.0.
                val value = when (period) {
                    1 -> props.rr1h
                    3 -> props.rr3h
                    6 -> props.rr6h
                    12 -> props.rr12h
                    24 -> props.rr24h
                    else -> props.rr1h
                }?.toDouble() ?: 0.0
                MarkerItem(
                    latLng,
                    props.name,
                    it.id,
                    value,
                )
            }
            // rebuild and recluster
            clusterManager!!.clearItems()
            clusterManager!!.addItems(clusterItems)
            clusterManager!!.cluster()
        }
    }

// User location ---------------------------------------------------------------------------

    fun updateUserLocation(
        moveCamera: Boolean,
        userLocation: Location?,
        animated: (Unit) -> Unit
    ) {
        // A null location changes nothing, not even the marker.
        if (userLocation == null) return
        val geoPoint = GeoPoint(userLocation.latitude, userLocation.longitude)
        // The camera moves only when asked and when the point lies within Slovakia's bounds,
        // zooming to 8. The animated callback fires even when the map is null.
        if (moveCamera && LocationUtils2.getSlovakiaBounds().contains(geoPoint)) {
            if (map != null) {
                map!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            geoPoint.latitude,
                            geoPoint.longitude
                        ), 8f
                    ), null
                )
            }
            animated.invoke(Unit)
        }
        // Reuse/create user marker
        if (selectedMarker != null) {
            selectedMarker!!.position = LatLng(userLocation.latitude, userLocation.longitude)
        } else {
            var userLocationMarker: Marker? = null
            if (map != null) {
                val options = MarkerOptions()
                    .position(LatLng(userLocation.latitude, userLocation.longitude))
                    .anchor(0.5f, 0.5f)
                // The drawable must decode to a bitmap, or this throws.
                val bitmap = BitmapUtils.loadDrawableBitmap(
                    context,
                    R.drawable.location_foreground
                )!!
                userLocationMarker =
                    map!!.addMarker(options.icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
            }
            // Stays null when the map is not ready, so a later call tries to create the marker
            // again.
            selectedMarker = userLocationMarker
        }
    }

    companion object {
        /**
         * Duration of the pan that focusMarker performs when a marker is clicked.
         */
        private const val CAMERA_ANIMATION_DURATION_MS = 200
    }
}
