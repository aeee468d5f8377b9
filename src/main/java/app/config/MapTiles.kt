package app.config

import u3.GeoBounds

/**
 * Where the radar images lie on the map. Every radar and lightning frame covers the extended
 * Slovakia bounds, which also hold the camera target of the radar map; `R.raw.weather_layer`
 * outlines the same box.
 */
object MapTiles {

    fun getBounds(): GeoBounds = LocationUtils2.getExtendedSlovakiaBounds()

    fun getMapBounds(): GeoBounds = getBounds()

    fun getBaseLayerId(): GeoBounds = getBounds()

    fun getRadarLayerId(): GeoBounds = getBounds()
}
