// Stand-in for com.google.maps.android.clustering.ClusterManager (android-maps-utils, which runs
// only on a live Google map). It groups nothing: cluster() hands the renderer, on the main thread,
// one cluster per item, so each item goes on the map as a marker through the renderer's hooks.
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final Set<T> items = new LinkedHashSet<>();
    private ClusterRenderer<T> renderer;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;
    private float previousZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this(context, map, new MarkerManager(map));
    }

    public ClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
        this.map = map;
        this.markerManager = markerManager;
        clusterMarkers = markerManager.newCollection();
        markers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
        renderer.onAdd();
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        clusterMarkers.clear();
        markers.clear();
        this.renderer.onRemove();
        this.renderer = renderer;
        renderer.onAdd();
        renderer.setOnClusterItemInfoWindowClickListener(itemInfoWindowClickListener);
        cluster();
    }

    public void clearItems() {
        items.clear();
    }

    public boolean addItems(Collection<T> items) {
        return this.items.addAll(items);
    }

    /** Renders the items as they are now, after the caller's turn on the main thread. */
    public void cluster() {
        // Unlike the library, which groups nearby items by distance at the current zoom in a
        // background task, each item here becomes its own cluster of size 1, so no markers are
        // ever merged.
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (T item : items) clusters.add(new SingleItem<>(item));
        mainHandler.post(() -> renderer.onClustersChanged(clusters));
    }

    /** Clusters again when the zoom has changed. */
    @Override
    public void onCameraIdle() {
        float zoom = map.getCameraPosition().zoom;
        if (zoom != previousZoom) {
            previousZoom = zoom;
            cluster();
        }
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
        renderer.setOnClusterItemInfoWindowClickListener(listener);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private static final class SingleItem<T extends ClusterItem> implements Cluster<T> {
        private final T item;

        SingleItem(T item) {
            this.item = item;
        }

        @Override
        public LatLng getPosition() {
            return item.getPosition();
        }

        @Override
        public Collection<T> getItems() {
            return Collections.singleton(item);
        }

        @Override
        public int getSize() {
            return 1;
        }
    }
}
