/*
 * Hosts a settings fragment in the activity's content view. It gives the action bar a titled Up
 * button that only closes the activity.
 */
package eu.lansario.weather.ui.activities

import android.os.Bundle
import android.view.MenuItem
import eu.lansario.weather.R
import app.calbevex.SettingsFragment

class AppConfigurationActivity : AppConfigurationActivityBase() {

  private val fragmentTag = "fragment_settings"

  override fun onCreate(pag: Bundle?) {
    super.onCreate(pag)

    // Only a fresh start adds the fragment. After recreation the fragment manager restores the
    // tagged one, and replacing it would discard that restored instance.
    if (pag == null) {
      supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, SettingsFragment(), fragmentTag)
        .commitNow()
    }

    supportActionBar?.apply {
      setDisplayShowTitleEnabled(true)
      title = resources.getString(R.string.menu_settings)
      setDisplayShowHomeEnabled(true)
      setHomeButtonEnabled(true)
      setDisplayHomeAsUpEnabled(true)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {

    android.R.id.home -> true.also { finish() }

    else -> super.onOptionsItemSelected(item)
  }
}
