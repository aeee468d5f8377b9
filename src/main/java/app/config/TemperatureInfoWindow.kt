package app.config

import eu.lansario.weather.R

import android.content.Context
import android.widget.TextView
import O.h
import P.m_2
import R.d_2

class TemperatureInfoWindow(context: Context, layoutResource: Int) :
  h(context, layoutResource) {
  private val temperatureView: TextView = findViewById<TextView>(R.id.temperature)

  /**
   * Centers the window horizontally on the point, with the window's bottom edge at the point.
   */
  override fun getOffset(): Z.d_2 {
    return Z.d_2(-(getWidth() / 2).toFloat(), -getHeight().toFloat())
  }

  override fun b(e: m_2?, highlight: d_2?) {
    temperatureView.text = StringUtils.formatFloat(e!!.e())
    super.b(e, highlight)
  }
}
