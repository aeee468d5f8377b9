// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, play-services-maps), which
// needs Google Play services and is never delivered under Robolectric. No tiles are drawn: the map
// keeps markers, ground overlays, the camera (held to the target bounds and zoom preferences),
// style, padding and listeners, and calls the listeners as a map does: the camera-idle listener
// and animation callback after each camera move, the marker, info-window and long-click listeners
// on a user's tap. What a user does on the map goes through the stand-in's own handles tapMarker,
// tapInfoWindow and longPress; getMarkers and getGroundOverlays read back what is on it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private LatLngBounds cameraTargetBounds;
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private MapStyleOptions style;
    private final int[] padding = new int[4];
    private int nextMarkerId;
    private Marker infoWindowMarker;
    private View infoWindow;

    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLongClickListener mapLongClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this::removeMarker,
                this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, groundOverlays::remove);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker and overlay; listeners, camera and style stay. */
    public void clear() {
        markers.clear();
        groundOverlays.clear();
        infoWindowMarker = null;
        infoWindow = null;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        move(update, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        move(update, callback);
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
        camera = held(camera);
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        maxZoom = Math.max(maxZoom, minZoom);
        camera = held(camera);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
        minZoom = Math.min(minZoom, maxZoom);
        camera = held(camera);
    }

    /** Null resets the style; a style that does not parse is not applied and gives false. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        this.style = style;
        return true;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    // ---- the stand-in's handles: what is on the map, and what a user does on it ----

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    /** A tap on a marker: the click listener, or else the map centres on it and opens its window. */
    public void tapMarker(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null && listener.onMarkerClick(marker)) return;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), null);
        marker.showInfoWindow();
    }

    /** A tap on the info window that is open, if any. */
    public void tapInfoWindow() {
        OnInfoWindowClickListener listener = infoWindowClickListener;
        if (infoWindowMarker != null && listener != null) listener.onInfoWindowClick(infoWindowMarker);
    }

    public void longPress(LatLng point) {
        OnMapLongClickListener listener = mapLongClickListener;
        if (listener != null) listener.onMapLongClick(point);
    }

    // ---- internals ----

    private void move(CameraUpdate update, CancelableCallback callback) {
        camera = held(update.applyTo(camera));
        // A map reports the end of a move from its render loop, after the call has returned.
        mainHandler.post(() -> {
            if (callback != null) callback.onFinish();
            OnCameraIdleListener listener = cameraIdleListener;
            if (listener != null) listener.onCameraIdle();
        });
    }

    /** The position with its target inside the target bounds and its zoom inside the preferences. */
    private CameraPosition held(CameraPosition position) {
        LatLng target = position.target;
        LatLngBounds bounds = cameraTargetBounds;
        if (bounds != null && !bounds.contains(target)) {
            target = new LatLng(
                    Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, target.latitude)),
                    Math.max(bounds.southwest.longitude, Math.min(bounds.northeast.longitude, target.longitude)));
        }
        float zoom = Math.max(minZoom, Math.min(maxZoom, position.zoom));
        return new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    /** A marker without title and without a view from the adapter opens no window. */
    private void showInfoWindow(Marker marker) {
        View view = null;
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter != null) {
            view = adapter.getInfoWindow(marker);
            if (view == null) view = adapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() == null) return;
        infoWindowMarker = marker;
        infoWindow = view;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
