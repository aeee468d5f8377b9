package model

/**
 * A warnings region (row of `warningRegion` in RuntimeDatabase). `key` and `cityCode` read
 * `regionId`, the district key such as "BA".
 */
class ForecastMeta {
    var id: Int = 0
    var regionId: String? = null

    var key: String? by ::regionId
    val cityCode: String? get() = regionId
}
