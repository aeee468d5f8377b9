/*
 * MPAndroidChart marker that shows the highlighted entry's y value, formatted to one decimal, in a
 * TextView.
 */
package app.config

import eu.lansario.weather.R

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class TemperatureInfoWindow(context: Context, layoutResource: Int) :
  MarkerView(context, layoutResource) {
  private val temperatureView: TextView = findViewById<TextView>(R.id.temperature)

  override fun getOffset(): MPPointF {
    // Shifting left by half the width and up by the full height centres the marker above the
    // touched point.
    return MPPointF(-(getWidth() / 2).toFloat(), -getHeight().toFloat())
  }

  override fun refreshContent(e: Entry?, highlight: Highlight?) {
    // The text is set before the base call, so the base class lays the view out with the new
    // content.
    temperatureView.text = StringUtils.formatFloat(e!!.y)
    super.refreshContent(e, highlight)
  }
}
