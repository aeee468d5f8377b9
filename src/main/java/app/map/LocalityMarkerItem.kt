package app.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/** A meteogram locality on the map, clustered with the others; it keeps the locality's id. */
class LocalityMarkerItem(
    private val position: LatLng,
    private val title: String,
    private val snippet: String?,
    val localityId: Int?
) : ClusterItem {
    override fun getPosition(): LatLng = position
    override fun getTitle(): String = title
    override fun getSnippet(): String? = snippet
}
