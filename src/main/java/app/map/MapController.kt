/*
 * Wraps a Google Map that shows localities as clustered markers, a user-location marker and a
 * GeoJSON line overlay, with the camera held inside LocationUtils2.getSlovakiaBounds().
 * attachMapFragment finds or adds a SupportMapFragment and requests the map. onMapReady stores the
 * map and runs setupMap, which applies limits, the initial camera, an optional dark style,
 * clustering and the overlay, then calls the listener given to attachMapFragment. setItems fills
 * the clusters; clicking an info window resolves the marker's locality id back to a Locality from
 * the same list and passes it to calbevexLocality. Most calls do nothing while the map is null,
 * but setItems needs the cluster manager created during setup.
 */
package app.map

import eu.lansario.weather.R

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
import app.geo.CameraState
import app.geo.GeoPoint
import app.model.Locality
import logging.Logger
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
import java.io.IOException
import org.json.JSONException
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.data.geojson.GeoJsonLayer

class MapController(private val context: Context) :
    OnMapReadyCallback {

    /**
     * Null until onMapReady and again after clear; methods that need it return early while it is
     * null.
     */
    private var map: GoogleMap? = null
    private var overlay: GeoJsonLayer? = null
    private var clusterManager: ClusterManager<LocalityMarkerItem>? = null

    private var locationMarker: Marker? = null

    /**
     * Read only inside setupMap, so it takes effect only if set before the map becomes ready.
     */
    private var initialCamera: CameraState? = null
    private var mapReadyListener: ((Unit) -> Unit)? = null

    /**
     * Must be assigned, directly or through setLocalityCallback, before an info window with a
     * known locality is clicked, or reading it throws.
     */
    lateinit var calbevexLocality: (Locality) -> Unit

    /**
     * Last list passed to setItems; selectLocality looks localities up here by id.
     */
    private var items: List<Locality> = emptyList()

    companion object {

        private fun inflateInfoView(controller: MapController, title: String): View {
            return controller.createInfoView(title)
        }
        private fun isLocationMarker(controller: MapController, marker: Marker): Boolean { return controller.matchesLocationMarker(marker);
        }

        private fun selectLocality(controller: MapController, item: LocalityMarkerItem) {
            // With duplicate ids the first match wins; if none matches, the click is ignored.
            val locality = controller.items.firstOrNull { it.id == item.localityId }

            if (locality != null) {
                Logger.debug("calbevexLocality ${locality.id}")
                controller.calbevexLocality(locality)
            }
        }

        private fun centerOnMarker(
            controller: MapController,
            map: GoogleMap,
            marker: Marker
        ): Boolean {
            // Zooms two levels in on the tapped cluster, e.g. from 9 to 11; the max zoom
            // preference of 12 caps anything higher.
            controller.map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    marker.position,
                    map.cameraPosition.zoom + 2f
                ), null
            )
            // Returning true consumes the click, so the map skips its default marker-click
            // behavior.
            return true
        }
    }
    /* ---------------- MAP READY ---------------- */

    override fun onMapReady(map: GoogleMap) {

        this.map = map

        // Setup runs before the listener so callers receive a configured map with its cluster
        // manager in place.
        setupMap(map)

        mapReadyListener?.invoke(Unit)
    }

    /* ---------------- ATTACH FRAGMENT ---------------- */

    fun attachMapFragment(
        container: ViewGroup?,
        fragmentManager: FragmentManager,
        fragmentTag: String,
        onReady: (Unit) -> Unit
    ) {

        // Reusing a fragment found by tag avoids adding a second map when the hosting screen is
        // recreated.
        var fragment =
            fragmentManager.findFragmentByTag(fragmentTag) as SupportMapFragment?

        if (fragment == null) {

            fragment = SupportMapFragment.newInstance()

            // Without a container the new fragment cannot be added, so the method returns without
            // requesting the map or storing onReady.
            container?: return

            fragmentManager.beginTransaction()
                .add(container.id, fragment, fragmentTag)
                .commit()
        }

        fragment.getMapAsync(this)

        mapReadyListener = onReady
    }

    fun animateCamera(newLatLng: GeoPoint, zoom: Float, duration: Int) {

        val gMap = map ?: return

        gMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    newLatLng.latitude,
                    newLatLng.longitude
                ),
                zoom
            ),
            duration,
            null
        )
    }

    /**
     * Detaches the listeners set on the map and drops references; after this, setItems fails
     * because the cluster manager is null.
     */
    fun clear() {

        val gMap = map

        if (gMap != null) {
            gMap.setOnInfoWindowClickListener(null)
            gMap.setInfoWindowAdapter(null)
            gMap.setOnCameraIdleListener(null)
        }

        map = null
        locationMarker = null
        clusterManager = null
    }

    fun getCameraPosition(): CameraState? {

        // Returns null before the map is ready or after clear; bearing and tilt are kept here,
        // unlike the restore path in setupMap.
        val position = map?.cameraPosition ?: return null

        val target = position.target

        return CameraState(
            GeoPoint(target.latitude, target.longitude),
            position.bearing,
            position.tilt,
            position.zoom
        )
    }

    fun setLocalityCallback(calbevexLocality: (Locality) -> Unit) {
        this.calbevexLocality=calbevexLocality
    }

    /**
     * Moves the camera only when shouldAnimate is set and the location lies inside the Slovakia
     * bounds, and calls onShown only then; the marker is updated either way.
     */
    fun updateUserLocation(
        shouldAnimate: Boolean,
        location: Location?,
        onShown: (Unit) -> Unit
    ) {

        val loc = location ?: return

        val userGeo = GeoPoint(loc.latitude, loc.longitude)

        if (shouldAnimate && LocationUtils2.getSlovakiaBounds().contains(userGeo)) {

            map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(userGeo.latitude, userGeo.longitude),
                    8f
                ),
                null
            )

            onShown(Unit)
        }

        val marker = locationMarker

        // An existing marker is moved rather than recreated, so only one location marker is kept.
        if (marker != null) {

            marker.position = LatLng(loc.latitude, loc.longitude)

        } else {

            // Before the map is ready there is nowhere to add the marker, so that location is not
            // drawn.
            val gMap = map ?: return

            locationMarker = gMap.addMarker(
                MarkerOptions()
                    .position(LatLng(loc.latitude, loc.longitude))
                    .anchor(0.5f, 0.5f)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapUtils.loadDrawableBitmap(
                                context,
                                R.drawable.ic_user_location
                            )!!
                        )
                    )
            )
        }
    }

    fun setInitialCamera(g: CameraState?) {
        initialCamera=g
    }

    /**
     * Must be called after onMapReady and before clear, since updateClusters dereferences the
     * cluster manager created in setup.
     */
    fun setItems(items: List<Locality>) {
        this.items = items
        updateClusters(items)
    }

    /* ---------------- INFO WINDOW ---------------- */

    private fun createInfoView(title: String): View {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_forecast_info, null)

        view.findViewById<TextView>(R.id.header_label).text = title

        view.background = InfoWindowBackground(context)

        return view
    }

    /* ---------------- MARKER CHECK ---------------- */

    private fun matchesLocationMarker(marker: Marker): Boolean {
        val current = locationMarker
        return current != null && current.id == marker.id
    }

    /* ---------------- MAP STYLE ---------------- */

    private fun applyMapStyle(map: GoogleMap) {

        try {

            // setMapStyle returns false when the style JSON cannot be parsed; a missing resource
            // throws instead and is caught below.
            val success = map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    context,
                    R.raw.map_dark_style
                )
            )

            if (!success) {
                Logger.warn("Style parsing failed.")
            }

        } catch (e: Resources.NotFoundException) {

            Logger.error(e, "Can't find style.")
        }
    }

    /* ---------------- CLUSTERS ---------------- */

    private fun updateClusters(list: List<Locality>) {

        val mgr = clusterManager!!

        // Every locality needs a non-null point and name, or this throws; the snippet stays null
        // and the id links the marker back to its Locality.
        val markerItems = list.map {
            LocalityMarkerItem(
                with(it.point!!){ LatLng(latitude, longitude) },
                it.name!!,
                null,
                it.id
            )
        }

        // Clearing first replaces the previous set instead of adding to it; cluster() then
        // re-renders the markers.
        mgr.clearItems()
        mgr.addItems(markerItems)
        mgr.cluster()
    }

    /* ---------------- SETUP MAP ---------------- */

    private fun setupMap(map: GoogleMap) {

        map.uiSettings.setRotateGesturesEnabled(false)
        map.uiSettings.setMapToolbarEnabled(false)

        val slovakiaBox = LocationUtils2.getSlovakiaBounds()

        // These bounds limit where the camera target can go, not the visible area.
        map.setLatLngBoundsForCameraTarget(
            LatLngBounds(
                LatLng(
                    slovakiaBox.southwest.latitude,
                    slovakiaBox.southwest.longitude
                ),
                LatLng(
                    slovakiaBox.northeast.latitude,
                    slovakiaBox.northeast.longitude
                )
            )
        )

        // Together with the bounds, these keep the view on the region between zoom 8 and 12.
        map.setMinZoomPreference(8f)   // Min zoom
        map.setMaxZoomPreference(12f) // Max zoom

        // A saved camera restores only its target and zoom; bearing and tilt are dropped, and
        // rotate gestures are disabled above.
        if (initialCamera!=null) {

            val g=initialCamera!!

            map.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(
                        LatLng(g.target.latitude,g.target.longitude),
                        g.zoom
                    )
                )
            )
        } else {
            val s = LocationUtils2.getSlovakiaCenter()
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(s.latitude,s.longitude),
                    8f
                )
            )
        }

        if (AppUtils.isDarkMode(context)) {
            applyMapStyle(map)
        }

        // Clustering must come before the overlay, which adds its features through the cluster
        // manager's marker manager.
        setupClustering(map)

        updateOverlay(AppUtils.isDarkMode(context))
    }

    /* ---------------- CLUSTER SETUP ---------------- */

    private fun setupClustering(map: GoogleMap) {

        val mgr = ClusterManager<LocalityMarkerItem>(context, map)
        clusterManager = mgr

        mgr.setRenderer(PlaceClusterRenderer(context, map, mgr))

        // getInfoWindow returns null so the default frame is kept and only the contents are
        // replaced.
        mgr.markerCollection.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {

            override fun getInfoWindow(marker: Marker): View? = null

            override fun getInfoContents(marker: Marker): View? {
                // The user-location marker gets null contents, leaving the default; cluster items
                // show their title in the custom view, and a null title throws.
                return if (isLocationMarker(this@MapController,marker)) null
                else inflateInfoView(this@MapController, marker.title!!)
            }
        })

        mgr.setOnClusterItemInfoWindowClickListener {
            selectLocality(this, it)
        }

        mgr.clusterMarkerCollection.setOnMarkerClickListener {
            centerOnMarker(this, map, it)
        }

        // The cluster manager reclusters each time the camera stops moving.
        map.setOnCameraIdleListener(mgr)
    }

    /* ---------------- OVERLAY ---------------- */

    private fun updateOverlay(isDarkMode: Boolean) {

        try {

            // Removing the previous layer first keeps repeated calls from stacking overlays.
            overlay?.removeLayerFromMap()

            overlay = GeoJsonLayer(
                map,
                R.raw.temp_scale_heat_map,
                context,
                clusterManager!!.markerManager,
                null,
                null,
                null
            )

            // Lines are drawn white with the dark style and black otherwise, at width 3.
            overlay?.getDefaultLineStringStyle()?.apply {
                setColor(
                    if (isDarkMode) Color.WHITE else Color.BLACK
                )
                setWidth(3f)
            }

            overlay?.addLayerToMap()

        } catch (e: IOException) {
            // A missing or malformed overlay file is logged, and the map stays without the
            // overlay.
            Logger.logException(e)
        } catch (e: JSONException) {
            Logger.logException(e)
        }
    }
}
