/*
 * Configuration screen for one calbevex app widget. It reads the widget id from the launching
 * Intent, refuses to start without a valid id, and shows CalbevexConfigFragment with that id in
 * its arguments. The id is kept in widgetId and used again when the screen closes: Up returns it
 * as an OK result, and Back passes it to WidgetUpdateIntentService. onCreate must run first,
 * because both exits read the field it sets.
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
import eu.lansario.weather.service.WidgetUpdateIntentService
import logging.Logger
import app.calbevex.CalbevexConfigFragment

class CalbevexWidgetConfigurationActivity : BaseCalbevexWidgetConfigurationActivity() {

    /**
     * This stays null when the Intent carries no extras; onCreate then throws before anything
     * reads it.
     */
    private var widgetId: Int? = null

    /**
     * Leaving by Back asks WidgetUpdateIntentService to run the calbevex fetcher for this widget,
     * keyed by EXTRA_WIDGET_ID. Leaving by Up sets a result but starts no fetch.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startService(
            Intent(this, WidgetUpdateIntentService::class.java)
                .putExtra(EXTRA_WIDGET_ID, widgetId)
                .setAction(ACTION_RUN_CALBEVEX_WIDGET_FETCHER)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        val extras = intent.extras
        if (extras != null) {
            // A missing key yields INVALID_APPWIDGET_ID, so a null widgetId and an absent key both
            // reach the same rejection below.
            widgetId =
                extras.getInt(EXTRA_APPWIDGETID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        // The throw stops the activity during creation, so every later use of widgetId can assume
        // it holds a real id.
        if (widgetId == null || widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Called if the widget hasn't provided this extra field.
            throw IllegalArgumentException("Must provide AppWidgetManager.EXTRA_APPWIDGET_ID")
        }
        Logger.log("Config for widget id: %s", widgetId)
        if (savedInstanceState == null) {
            val fragment = CalbevexConfigFragment()
            val bundle = Bundle()
            // The check above guarantees this is non-null. The id is passed on under the same
            // "appWidgetId" key it arrived with.
            bundle.putInt(EXTRA_APPWIDGETID, widgetId!!)
            fragment.arguments = bundle
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment, "fragment_settings")
                .commitNow()
        }
        val bar = supportActionBar
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true)
            bar.title = resources.getString(R.string.preferences_calbevex_title)
            bar.setDisplayShowHomeEnabled(true)
            bar.setHomeButtonEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
            // getDrawable is asserted non-null, so a missing resource throws. The wrapped copy is
            // tinted with the primary text color before it becomes the Up arrow.
            val drawable =
                DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)!!)
            DrawableCompat.setTint(drawable, AppUtils.getPrimaryTextColor(this))
            bar.setHomeAsUpIndicator(drawable)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        if (item.itemId == android.R.id.home) {
            // For a widget configuration screen, RESULT_OK with the widget id tells the widget
            // host that setup finished for that id.
            val resultIntent = Intent()
            resultIntent.putExtra(EXTRA_APPWIDGETID, widgetId)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    companion object {
        /**
         * The same text as AppWidgetManager.EXTRA_APPWIDGET_ID. It is used both to read the
         * incoming id and to return it in the result.
         */
        private const val EXTRA_APPWIDGETID = "appWidgetId"
        /**
         * This key and the action below label the Intent that onBackPressed sends to
         * WidgetUpdateIntentService.
         */
        const val EXTRA_WIDGET_ID = "widgetId"
        const val ACTION_RUN_CALBEVEX_WIDGET_FETCHER = "runCalbevexWidgetFetcher"
    }
}
