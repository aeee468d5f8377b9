package model

/** A warnings region with its warnings, as the warnings DAO groups them. */
class ItemGroup {
    var meta: ForecastMeta? = null
    var items: List<ItemRecord>? = null
}
