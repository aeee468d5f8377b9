package radar

import eu.lansario.weather.R

import android.content.Context

enum class ProductInfo(
  val product: RadarProduct,
  val titleRes: Int,
  private val summaryRes: Int,
) {
  /**
   * PRODUCT_LINET has no entry here, so findByProduct(PRODUCT_LINET) returns the PRODUCT_CAPPI_2KM
   * info.
   */
  PRODUCT_1H_RAIN(RadarProduct.PRODUCT_1H_RAIN, R.string.product_1h_rain,
    R.string.product_1h_rain_summary),
  PRODUCT_CAPPI_2KM(RadarProduct.PRODUCT_CAPPI_2KM, R.string.product_cappi_2km,
    R.string.product_cappi_2km_summary),
  PRODUCT_CMAX(RadarProduct.PRODUCT_CMAX, R.string.product_cmax,
    R.string.product_cmax_summary),
  PRODUCT_ETOP(RadarProduct.PRODUCT_ETOP, R.string.product_etop,
    R.string.product_etop_summary),
  ;

  /**
   * Lookup helper for searching ProductInfo by radar product or title
   */
  companion object ProductInfoLookup {
    /**
     * Finds a [ProductInfo] by its radar product, or [ProductInfo.PRODUCT_CAPPI_2KM] when none matches.
     */
    fun findByProduct(radarProduct: RadarProduct): ProductInfo =
      ProductInfo.values().firstOrNull {
        // Titles in findByTitle are matched against strings resolved through the given context;
        // any miss falls back to PRODUCT_CAPPI_2KM.
        it.product == radarProduct
      } ?: ProductInfo.PRODUCT_CAPPI_2KM

    /**
     * Finds a [ProductInfo] by its title, or [ProductInfo.PRODUCT_CAPPI_2KM] when none matches.
     */
    fun findByTitle(context: Context, name: String): ProductInfo =
      ProductInfo.values().firstOrNull  { context.getString(it.titleRes) == name}
        ?: ProductInfo.PRODUCT_CAPPI_2KM
  }
}
