/*
 * Shows weather history for the station id taken from the "stationId" intent extra, which must be
 * present. The Up arrow is tinted with the app's primary text colour. Every call to finish,
 * whether from Up or elsewhere, plays a slide-up transition.
 */
package eu.lansario.weather.ui.activities

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.config.AppUtils
import eu.lansario.weather.R
import app.calbevex.WeatherHistoryFragment

class WeatherHistoryActivity : WeatherHistoryActivityBase() {
  override fun onCreate(pag: Bundle?) {
    super.onCreate(pag)

    // If the key is present but holds null, the result is still null and fails the check below.
    val settlementid = if (intent.extras != null && intent.extras!!.containsKey("stationId")) {
      intent.getStringExtra("stationId")
    } else {
      null
    }

    // Expects to have a stationId given
    requireNotNull(settlementid) { "Must provide stationId" }

    if (pag == null) {
      val fragment = WeatherHistoryFragment()
      val fragmentArgs = Bundle()
      fragmentArgs.putString("stationId", settlementid)
      fragment.arguments = fragmentArgs
      supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }

    supportActionBar?.run {
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)

      // Throws NullPointerException if the arrow drawable cannot be loaded.
      val upArrow: Drawable = ContextCompat.getDrawable(
          this@WeatherHistoryActivity, R.drawable.ic_action_navigation_arrow_back
      )!!

      // The drawable is wrapped before setTint so the tint applies through DrawableCompat on all
      // supported API levels.
      val tintedUpArrow = DrawableCompat.wrap(upArrow)
      DrawableCompat.setTint(tintedUpArrow, AppUtils.getPrimaryTextColor(this@WeatherHistoryActivity))

      setHomeAsUpIndicator(tintedUpArrow)
    }
  }

  override fun finish() {
    super.finish()
    // This must run right after super.finish so that these animations replace the default exit
    // transition.
    overridePendingTransition(R.anim.slide_up, R.anim.stay)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when(item.itemId) {

    android.R.id.home -> true.also { finish() }

    else -> super.onOptionsItemSelected(item)
  }

  companion object
}
