/*
 * Screen that shows NotificationSettingsFragment across the whole content area, with an action bar
 * that has a title and an Up arrow. Up just closes the screen and returns no result.
 */
package eu.lansario.weather.configuration

import android.os.Bundle
import android.view.MenuItem
import eu.lansario.weather.R
import app.calbevex.NotificationSettingsFragment

class WarnConfigurationActivity : BaseWarnConfigurationActivity() {

    private val fragmentTag = "fragment_settings"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Here bundle is the saved state, so the fragment is set up only on first creation; after
        // recreation the fragment manager restores it under fragmentTag.
        if (bundle == null) {
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, NotificationSettingsFragment(), fragmentTag)
                    .commitNow()
        }
        val bar = supportActionBar
        // The action bar is null when the theme provides none, and then title and Up setup are
        // skipped.
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true)
            bar.title = resources.getString(R.string.preferences_warn_notification_title)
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
