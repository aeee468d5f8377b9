/*
 * Data holder for non-IAB vendors, with defaults for empty input.
 */
package consent.vendors

data class NonIabVendorsInfo(
    var nonIabVendorList: List<NonIabVendor> = emptyList(),
    val updateAt: String = "",
    val nonIabVendorsHash: String = "",
)
