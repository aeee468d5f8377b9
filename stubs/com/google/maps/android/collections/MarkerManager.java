// Stand-in for com.google.maps.android.collections.MarkerManager (android-maps-utils, which runs
// only on a live Google map). It becomes the map's marker-click, info-window-click and info-window
// listener and hands each event to the collection that holds the marker.
package com.google.maps.android.collections;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The library's manager also passes info-window long clicks and marker drags on to collections;
 * this stub forwards neither.
 */
public class MarkerManager implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter {

    private final GoogleMap map;
    private final Map<Marker, Collection> owners = new HashMap<>();

    /**
     * The library posts its listener registration to the main looper; this stub sets the three map
     * listeners at once, during construction.
     */
    public MarkerManager(GoogleMap map) {
        this.map = map;
        map.setOnInfoWindowClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setInfoWindowAdapter(this);
    }

    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection == null || collection.infoWindowAdapter == null) return null;
        return collection.infoWindowAdapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection == null || collection.infoWindowAdapter == null) return null;
        return collection.infoWindowAdapter.getInfoContents(marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Collection collection = owners.get(marker);
        if (collection != null && collection.infoWindowClickListener != null) {
            collection.infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection collection = owners.get(marker);
        return collection != null && collection.markerClickListener != null
                && collection.markerClickListener.onMarkerClick(marker);
    }

    /**
     * The library's collection can also show, hide and list its markers; this one only adds,
     * removes and clears them and holds listeners.
     */
    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();
        private GoogleMap.OnInfoWindowClickListener infoWindowClickListener;
        private GoogleMap.OnMarkerClickListener markerClickListener;
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Marker addMarker(MarkerOptions opts) {
            Marker marker = map.addMarker(opts);
            markers.add(marker);
            owners.put(marker, this);
            return marker;
        }

        public boolean remove(Marker marker) {
            if (!markers.remove(marker)) return false;
            owners.remove(marker);
            marker.remove();
            return true;
        }

        public void clear() {
            for (Marker marker : markers) {
                owners.remove(marker);
                marker.remove();
            }
            markers.clear();
        }

        public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener listener) {
            infoWindowClickListener = listener;
        }

        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }
    }
}
