// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Maps SDK,
// play-services-maps). The map that adds it passes what remove() does there.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class GroundOverlay {

    private final LatLngBounds bounds;
    private final float zIndex;
    private final Consumer<GroundOverlay> onRemove;
    private BitmapDescriptor image;
    private float transparency;

    public GroundOverlay(GroundOverlayOptions options, Consumer<GroundOverlay> onRemove) {
        this.bounds = options.getBounds();
        this.zIndex = options.getZIndex();
        this.image = options.getImage();
        this.transparency = options.getTransparency();
        this.onRemove = onRemove;
    }

    public void setImage(BitmapDescriptor imageDescriptor) {
        image = imageDescriptor;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
