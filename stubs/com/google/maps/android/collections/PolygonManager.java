// Stand-in for com.google.maps.android.collections.PolygonManager (android-maps-utils): only named as a
// GeoJsonLayer constructor parameter, to which the app passes null.
package com.google.maps.android.collections;

public class PolygonManager {
}
