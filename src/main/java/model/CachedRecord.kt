package model

/**
 * A text-forecast locality (row of `textForecastLocality` in RuntimeDatabase). localityKey and
 * region read `key`, localityName reads `name`, localityId reads `id` (the id its forecasts
 * carry).
 */
class CachedRecord(var id: Int = 0, var key: String? = null, var name: String? = null) {
    val localityKey: String? get() = key
    val localityName: String? get() = name
    val region: String? get() = key
    val localityId: Int get() = id
}
