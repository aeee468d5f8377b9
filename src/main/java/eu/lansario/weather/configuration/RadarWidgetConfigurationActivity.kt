/*
 * Configuration screen for a radar app widget. It requires a widget id in the launching Intent and
 * puts WidgetSettingsFragment, carrying that id, into the content area. It shows an action bar
 * whose tinted Up arrow returns the id with RESULT_OK and closes the screen. onCreate must set
 * widgetId before any menu handling can return it.
 */
package eu.lansario.weather.configuration

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.config.AppUtils
import eu.lansario.weather.R
import app.calbevex.WidgetSettingsFragment

class RadarWidgetConfigurationActivity : BaseRadarWidgetConfigurationActivity() {

    private var widgetId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is already in place when the window and
        // action bar are built.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            // An absent key yields INVALID_APPWIDGET_ID, which the check below rejects just as it
            // rejects null.
            widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
        if (widgetId == null || widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Called if the widget hasn't provided this extra field.
            throw IllegalArgumentException("Must provide AppWidgetManager.EXTRA_APPWIDGET_ID")
        }
        // The guard matters most here because the fragment is added, not replaced. Adding again
        // after recreation would leave a second settings fragment on top of the restored one.
        if (savedInstanceState == null) {
            val settingsFragment = WidgetSettingsFragment()
            val bundle = Bundle()
            // The throw above guarantees a non-null id. It is passed under
            // AppWidgetManager.EXTRA_APPWIDGET_ID.
            bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId!!)
            settingsFragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, settingsFragment)
                .commitNow()
        }
        val bar = supportActionBar
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true)
            bar.title = resources.getString(R.string.widget_radar_title)
            bar.setDisplayShowHomeEnabled(true)
            bar.setHomeButtonEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
            // getDrawable is asserted non-null, so a missing resource throws. The wrapped drawable
            // is tinted with the primary text color for the Up arrow.
            val drawable =
                DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)!!)
            DrawableCompat.setTint(drawable, AppUtils.getPrimaryTextColor(this))
            bar.setHomeAsUpIndicator(drawable)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        if (item.itemId == android.R.id.home) {
            val resultIntent = Intent()
            // RESULT_OK together with the widget id confirms the configuration of that widget to
            // the widget host.
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }
}
