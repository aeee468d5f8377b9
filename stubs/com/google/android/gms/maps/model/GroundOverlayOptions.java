// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions (Google Maps SDK,
// play-services-maps).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    private LatLngBounds bounds;
    private BitmapDescriptor image;
    private float transparency;
    private float zIndex;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor imageDescriptor) {
        if (imageDescriptor == null) throw new NullPointerException("imageDescriptor must not be null");
        image = imageDescriptor;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        if (transparency < 0f || transparency > 1f) {
            throw new IllegalArgumentException("Transparency must be in the range [0..1]");
        }
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public float getTransparency() {
        return transparency;
    }

    public float getZIndex() {
        return zIndex;
    }
}
