/*
 * Builds the widget's RemoteViews, choosing the background and the refresh and settings icons from
 * the dark flag and then setting the image. In dark mode the bitmap passes through
 * CalbevexRenderer.invertColors together with the type parsed from the meteogram.
 */
package widget.calbevex

import eu.lansario.weather.R

import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import app.config.AppUtils
import app.config.CalbevexRenderer
import logging.Logger
import model.Meteogram2 as Meteogram
import weather.chart.CalbevexType

object CalbevexWidgetLayout {
    fun createViews(
        context: Context,
        isDark: Boolean,
        data: Meteogram,
        calbevexImage: Bitmap,
    ): RemoteViews {
        // Every setter below targets ids inside view_widget_calbevex.
        val views = RemoteViews(context.packageName, R.layout.view_widget_calbevex)

        // Logging only; orientation changes nothing built here.
        Logger.info("Orientation landscape: " + AppUtils.run { context.resources.isLandscape() })
        // Throws if the stored type is null or matches no CalbevexType.
        val type = CalbevexType.fromValue(data.calbevexType!!)!!

        // RemoteViews calls the named setBackgroundResource method on the root view with the
        // chosen drawable.
        views.setInt(
            R.id.calbevexWidgetLayout,
            "setBackgroundResource",
            if (isDark) R.drawable.widget_dark else R.drawable.widget_light
        )

        views.setImageViewResource(
            R.id.calbevexWidgetRefresh,
            if (isDark) R.drawable.ic_reload_dark else R.drawable.ic_reload_light
        )

        views.setImageViewResource(
            R.id.calbevexWidgetSettings,
            if (isDark) R.drawable.ic_settings_dark else R.drawable.ic_settings_light
        )

        // Dark theme shows a colour-inverted copy of the calbevex. Light theme shows the bitmap
        // unchanged.
        if (isDark) {
            // Inverting is the only use of the parsed type, and that type is the only use of data
            // here.
            views.setImageViewBitmap(
                R.id.calbevexWidgetImage,
                CalbevexRenderer.invertColors(calbevexImage, type)
            )
        } else {
            views.setImageViewBitmap(
                R.id.calbevexWidgetImage,
                calbevexImage
            )
        }

        return views
    }
}
