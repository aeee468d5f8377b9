package app.widget.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.chart.ChartHighlight
import app.config.SingleEventLiveData

/**
 * Shared by the meteogram screen and its pages: a fling on a page's charts asks the screen for
 * the page to the left or right, once.
 */
class WeatherViewModel : ViewModel() {

    private val highlight = SingleEventLiveData<ChartHighlight?>()

    val navigationEvents: LiveData<ChartHighlight?> get() = highlight

    fun setHighlight(direction: ChartHighlight) {
        highlight.value = direction
    }
}
