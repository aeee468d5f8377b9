package app.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/** Draws the meteogram localities on the map: a marker each, titled with the name, clusters where they crowd. */
class PlaceClusterRenderer(context: Context, map: GoogleMap, clusterManager: ClusterManager<LocalityMarkerItem>) :
    DefaultClusterRenderer<LocalityMarkerItem>(context, map, clusterManager)
