// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK,
// play-services-maps).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Unlike the SDK, needs no map initialisation.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
