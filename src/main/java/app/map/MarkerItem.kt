/*
 * Holds a position, title, optional snippet and a numeric value, exposed to the clustering library
 * as a cluster item.
 */
package app.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class MarkerItem(
    private val position: LatLng,
    private val title: String,
    private val snippet: String?,
    val value: Double
) : ClusterItem {

    override fun getSnippet(): String? = snippet
    override fun getPosition(): LatLng = position
    override fun getTitle(): String = title
}
