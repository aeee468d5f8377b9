/*
 * Full-screen host for a location fragment. The action bar is tinted with the primary colour and
 * has an arrow Up button that closes the activity.
 */
package eu.lansario.weather.ui.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import eu.lansario.weather.R
import app.calbevex.LocationFragment

class CurrentWeatherMapActivity : CurrentWeatherMapActivityBase() {
  override fun onCreate(pag: Bundle?) {
    super.onCreate(pag)
    supportActionBar?.apply {
      setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@CurrentWeatherMapActivity,
          R.color.primary)))
      setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back)
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
    }

    // Skipped on recreation, because the fragment manager restores the fragment added here on the
    // first start.
    if (pag == null) supportFragmentManager.beginTransaction()
        .add(android.R.id.content, LocationFragment()).commit()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {

    android.R.id.home -> true.also { finish() }

    else -> super.onOptionsItemSelected(item)
  }
}
