// Stand-in for com.google.maps.android.clustering.ClusterItem (android-maps-utils, which runs only
// on a live Google map).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
