// Stand-in for com.google.maps.android.data.geojson.GeoJsonLineStringStyle (android-maps-utils):
// holds the line colour and width.
package com.google.maps.android.data.geojson;

public class GeoJsonLineStringStyle {

    private int color;
    private float width = 10f;

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
