/*
 * Draws precipitation station items on a Google map through the clustering library. Nearby items
 * merge into clusters only when seven or more of them are grouped. Each single item gets a badge
 * icon whose text is its formatted value and whose badge color and text style come from the
 * temperature color scale for that value. All clusters share the app's primary color.
 */
package app.map

import android.content.Context
import androidx.core.content.ContextCompat
import app.config.StringUtils
import app.config.TemperatureColorScale
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import eu.lansario.weather.R
import app.marker.IconGenerator
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class StationClusterRenderer(
    private val context: Context,
    private val map: GoogleMap,
    private val clusterManager: ClusterManager<MarkerItem>
) : DefaultClusterRenderer<MarkerItem>(context, map, clusterManager) {
    /**
     * One generator is reused for every item, so its style is state that each icon build
     * overwrites.
     */
    private val iconGenerator: IconGenerator = IconGenerator(context)

    init {
        // Groups of fewer than seven items stay as separate station markers. For example, six
        // close stations show six badges.
        setMinClusterSize(7)
    }

    private fun createStationIcon(markerItem: MarkerItem): BitmapDescriptor {
        val temperatureStyle = TemperatureColorScale.getTemperatureStyle(
            context, markerItem.value
        )
        // Badge color and text appearance must be set before makeIcon on every call. Otherwise the
        // shared generator would draw this item with the previous item's style.
        iconGenerator.setBadgeColor(temperatureStyle.badgeColor)
        iconGenerator.setTextAppearance(context, temperatureStyle.textAppearance)
        return BitmapDescriptorFactory.fromBitmap(
            iconGenerator.makeIcon(
                StringUtils.formatDouble(markerItem.value)
            )
        )
    }

    /**
     * The cluster count is ignored, so every cluster is drawn in the same color.
     */
    protected override fun getColor(clustered: Int): Int {
        return ContextCompat.getColor(context, R.color.color_primary)
    }

    override fun onBeforeClusterItemRendered(item: MarkerItem, markerOptions: MarkerOptions) {
        renderStation(item as MarkerItem, markerOptions)
        return
    }

    protected fun renderStation(item: MarkerItem, markerOptions: MarkerOptions) {
        // The default options are applied first, and then the icon is replaced with the station
        // badge.
        super.onBeforeClusterItemRendered(item, markerOptions)
        markerOptions.icon(createStationIcon(item))
    }
}
