/*
 * Shows precipitation history for one station. The station id is required in the launching intent
 * under STATION_ID_KEY and is passed on unchanged in the fragment's arguments under the same key.
 * The fragment is tagged so that onDestroy can find it and remove it.
 */
package eu.lansario.weather.ui.activities

import android.os.Bundle
import android.view.MenuItem
import eu.lansario.weather.R
import app.calbevex.PrecipitationHistoryFragment

class PrecipitationHistoryActivity : PrecipitationHistoryActivityBase() {
  private var stationId: String? = null

  override fun onCreate(pag: Bundle?) {
    super.onCreate(pag)

    stationId = if (intent.extras != null) intent.extras!!.getString(STATION_ID_KEY) else null
    // Missing extras and a missing key both throw IllegalArgumentException here, before any
    // fragment is added.
    requireNotNull(stationId) { "Must provide stationId" }

    if (pag == null) {
      val fragment = PrecipitationHistoryFragment()
      val fragmentArgs = Bundle()
      fragmentArgs.putString(STATION_ID_KEY, stationId)
      fragment.arguments = fragmentArgs
      supportFragmentManager.beginTransaction().add(android.R.id.content, fragment,
          FRAGMENT_TAG).commit()
    }

    supportActionBar?.apply {
      setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    val fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
    // State loss is allowed because the state may already be saved when destruction runs. A plain
    // commit would throw in that case.
    fragment?.let { supportFragmentManager.beginTransaction().remove(it)
      .commitAllowingStateLoss() }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {

    android.R.id.home -> true.also { finish() }

    else -> super.onOptionsItemSelected(item)
  }

  companion object {
    private const val STATION_ID_KEY = "STATION_ID_KEY"
    private const val FRAGMENT_TAG = "precip-history-fragment"
  }
}
