/*
 * Configuration screen for a current-weather app widget. It takes the widget id from the launching
 * Intent, throws when none is supplied, and hosts CurrentWeatherWidgetSettingsFragment with the id
 * in its arguments. Leaving through Up returns the same id with RESULT_OK and closes the screen;
 * widgetId, set in onCreate, connects the two steps.
 */
package eu.lansario.weather.configuration

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.config.AppUtils
import eu.lansario.weather.R
import logging.Logger
import app.calbevex.CurrentWeatherWidgetSettingsFragment

class CurrentWeatherWidgetConfigurationActivity : BaseCurrentWeatherWidgetConfigurationActivity() {

    /**
     * This stays null if the Intent has no extras, a case the check in onCreate rejects.
     */
    private var widgetId: Int? = null

    private val fragmentTag = "fragment_settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        val extras = intent.extras
        if (extras != null) {
            // An absent key yields INVALID_APPWIDGET_ID, which the next check treats the same as
            // null.
            widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
        if (widgetId == null || widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Called if the widget hasn't provided this extra field.
            throw IllegalArgumentException("Must provide AppWidgetManager.EXTRA_APPWIDGET_ID")
        }
        Logger.log("Config for widget id: %s", widgetId)
        // Only on first creation: on recreation the restored fragment already holds its arguments,
        // and a replace would swap it for a fresh instance.
        if (savedInstanceState == null) {
            val fragment = CurrentWeatherWidgetSettingsFragment()
            val bundle = Bundle()
            // The literal "appWidgetId" is the same text as AppWidgetManager.EXTRA_APPWIDGET_ID.
            // Non-null is guaranteed by the throw above.
            bundle.putInt("appWidgetId", widgetId!!)
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, fragmentTag)
                .commitNow()
        }
        val bar = supportActionBar
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true)
            bar.title = resources.getString(R.string.widget_settings_title)
            bar.setDisplayShowHomeEnabled(true)
            bar.setHomeButtonEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
            // getDrawable is asserted non-null. Tinting the wrapped drawable with the primary text
            // color makes the Up arrow match the text.
            val drawable =
                DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)!!)
            DrawableCompat.setTint(drawable, AppUtils.getPrimaryTextColor(this))
            bar.setHomeAsUpIndicator(drawable)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        if (item.itemId == android.R.id.home) {
            // RESULT_OK with EXTRA_APPWIDGET_ID is how a widget configuration screen tells the
            // host that setup for that id is done.
            val resultIntent = Intent()
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            setResult(RESULT_OK, resultIntent)
            finish()
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }
}
