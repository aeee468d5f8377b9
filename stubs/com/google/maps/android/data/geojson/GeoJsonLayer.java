// Stand-in for com.google.maps.android.data.geojson.GeoJsonLayer (android-maps-utils, which runs
// only on a live Google map). It reads and parses the GeoJSON raw resource as the library does
// (IOException, JSONException) and keeps it with its default styles; nothing is drawn.
package com.google.maps.android.data.geojson;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class GeoJsonLayer {

    private final JSONObject geoJson;
    private final GeoJsonLineStringStyle defaultLineStringStyle = new GeoJsonLineStringStyle();
    private final GeoJsonPolygonStyle defaultPolygonStyle = new GeoJsonPolygonStyle();
    private boolean layerOnMap;

    /**
     * The map and the four manager arguments are ignored, and the file is kept as one JSONObject
     * rather than split into features.
     */
    public GeoJsonLayer(GoogleMap map, int resourceId, Context context, MarkerManager markerManager,
            PolygonManager polygonManager, PolylineManager polylineManager,
            GroundOverlayManager groundOverlayManager) throws IOException, JSONException {
        StringBuilder text = new StringBuilder();
        try (InputStream stream = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) text.append(line);
        }
        geoJson = new JSONObject(text.toString());
    }

    public GeoJsonLineStringStyle getDefaultLineStringStyle() {
        return defaultLineStringStyle;
    }

    public GeoJsonPolygonStyle getDefaultPolygonStyle() {
        return defaultPolygonStyle;
    }

    /**
     * Only sets a flag; the library's addLayerToMap draws the features on the map, so nothing
     * appears here.
     */
    public void addLayerToMap() {
        layerOnMap = true;
    }

    public void removeLayerFromMap() {
        layerOnMap = false;
    }
}
