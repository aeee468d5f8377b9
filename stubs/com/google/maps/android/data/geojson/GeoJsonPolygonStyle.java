// Stand-in for com.google.maps.android.data.geojson.GeoJsonPolygonStyle (android-maps-utils):
// holds the outline colour and width and the z-index.
package com.google.maps.android.data.geojson;

public class GeoJsonPolygonStyle {

    private int strokeColor;
    private float strokeWidth = 10f;
    private float zIndex;

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
