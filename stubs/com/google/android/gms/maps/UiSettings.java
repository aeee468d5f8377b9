// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK, play-services-maps).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * Only stored; the SDK toggles its toolbar.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
