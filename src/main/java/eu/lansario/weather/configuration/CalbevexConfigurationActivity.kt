/*
 * Screen that shows PreferenceResultFragment across the whole content area, under an action bar
 * with a title and an Up arrow. Pressing Up only closes the screen.
 */
package eu.lansario.weather.configuration

import android.os.Bundle
import android.view.MenuItem
import eu.lansario.weather.R
import app.calbevex.PreferenceResultFragment

class CalbevexConfigurationActivity : BaseCalbevexConfigurationActivity() {

    private val fragmentTag = "fragment_settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment under fragmentTag, and a replace here would swap it for a fresh instance
        // without its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PreferenceResultFragment(), fragmentTag)
                .commitNow()
        }
        val bar = supportActionBar
        // supportActionBar is null when the theme has no action bar, and then all bar setup is
        // skipped.
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true)
            bar.title = resources.getString(R.string.preferences_calbevex_title)
            bar.setDisplayShowHomeEnabled(true)
            bar.setHomeButtonEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        // Up finishes the activity without setting any result.
        if (item.itemId == android.R.id.home) {
            finish()
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

}
