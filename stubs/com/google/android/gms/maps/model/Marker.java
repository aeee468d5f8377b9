// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, play-services-maps).
// The map that adds it passes what remove() and showInfoWindow() do there.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final String id;
    /**
     * Title and snippet are fixed when the marker is built here, whereas the public class also has
     * setTitle and setSnippet, so there they can change later.
     */
    private final String title;
    private final String snippet;
    private final Consumer<Marker> onRemove;
    private final Consumer<Marker> onShowInfoWindow;
    private LatLng position;
    private Object tag;

    public Marker(String id, MarkerOptions options, Consumer<Marker> onRemove,
            Consumer<Marker> onShowInfoWindow) {
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latlng;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }

    public void remove() {
        onRemove.accept(this);
    }
}
