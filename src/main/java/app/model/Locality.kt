package app.model

import app.geo.GeoPoint

/**
 * A bundled meteogram locality (row of `locality` in CalbevexDatabase), with the user's favourite
 * flag and the id of a widget that shows it (0 for none). `favourite` and `flagged` read
 * `isFavorite`; `number`, the locality id the web API takes, reads `id`.
 */
class Locality {
    var id: Int = 0
    var name: String? = null
    var niceName: String? = null
    var hidden: Boolean = false
    var rank: Int = 0
    var point: GeoPoint? = null
    var isFavorite: Boolean = false
    var widgetId: Int = 0

    val favourite: Boolean get() = isFavorite

    val flagged: Boolean get() = isFavorite

    val number: Int get() = id
}
