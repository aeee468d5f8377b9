package radar

enum class RadarProduct(
  val code: String,
) {
  PRODUCT_1H_RAIN("data.1hrain"),
  PRODUCT_CAPPI_2KM("data.cappi2km"),
  PRODUCT_CMAX("data.cmax"),
  PRODUCT_ETOP("data.etop"),
  PRODUCT_LINET("data.lightning"),
  ;

  /**
   * Lookup helper for searching RadarProduct by their code
   */
  companion object RadarProductLookup {
    /**
     * Finds a [RadarProduct] by its code, or [RadarProduct.PRODUCT_CAPPI_2KM] when none matches.
     */
    fun findByCode(name: String): RadarProduct =
      RadarProduct.values().firstOrNull {
        // Unknown codes fall back to PRODUCT_CAPPI_2KM instead of null, so a caller cannot tell a
        // bad code from that product.
        it.code == name
      } ?: RadarProduct.PRODUCT_CAPPI_2KM
  }
}
