/*
 * Shows a station's weather history as a set of charts, with a progress bar and an error icon and
 * message around them. Views are bound in onViewCreated, where the chart renderer is also built;
 * onActivityCreated then reads the station id, subscribes to three view-model streams and starts a
 * load if none has been requested. Status updates switch the progress and error views, while each
 * data update shows the charts, hands the list to the renderer and writes the wind unit summary.
 */
package app.calbevex

import eu.lansario.weather.R

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.viewModels
import app.chart.DateAxisFormatter
import app.chart.CalbevexCharts
import app.config.AppUtils
import app.widget.viewmodel.StationViewModel
import com.github.mikephil.charting.charts.CombinedChart
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class WeatherHistoryFragment : BaseFragment() {

    companion object

    private var rootLayout: CoordinatorLayout? = null
    private var weatherIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var statusText: TextView? = null
    private var titleText: TextView? = null
    private var mainChart: CombinedChart? = null
    private var humidityChart: CombinedChart? = null
    private var pressureChart: CombinedChart? = null
    private var windChart: CombinedChart? = null
    private var rainChart: CombinedChart? = null
    private var headerText: TextView? = null
    private var minLabel: TextView? = null
    private var maxLabel: TextView? = null
    private var averageLabel: TextView? = null
    private var summaryText: TextView? = null
    /**
     * Built in onViewCreated from the five charts, two of the labels and the date formatter; every
     * data update reaches the charts through its setData.
     */
    private var chartRenderer: CalbevexCharts? = null
    private lateinit var dateWeatherHistoryFormatter: DateAxisFormatter

    private val viewModel: StationViewModel by viewModels()

    /**
     * Called for each value the stations stream emits; a null value stops at the !! with a
     * NullPointerException.
     */
    private fun handleData(data: WeatherHistoryUiData?) {
        showWeatherHistory(data!!)
    }

    private fun showTitle(title: String?) {
        titleText?.text = title
    }

    private fun handleStatus(status: Int?) {
        // Any other value, such as the initial 0, matches no branch and leaves the views as they
        // are.
        when (status) {
            // loading
            1 -> {
                setProgressVisible(true)
                hideStatus()
            }

            // loaded
            4 -> {
                setProgressVisible(false)
                hideStatus()
            }

            // download failed
            3 -> {
                setProgressVisible(false)
                showError(false)
            }

            // no connection
            2 -> {
                setProgressVisible(false)
                showError(true)
            }
        }
    }

    private fun showWeatherHistory(weatherHistoryUiData: WeatherHistoryUiData) {
        // The charts stay hidden from onViewCreated until the first data arrives here; nothing in
        // this class hides them again.
        setChartsVisible(true)

        chartRenderer!!.setData(
            weatherHistoryUiData.dataList,
            weatherHistoryUiData.windSpeedKmh
        )

        // The flag picks the unit string, e.g. true gives wind_speed_kmph and false gives
        // wind_speed_mph, which is then formatted into the wind_units template.
        val units =
            if (weatherHistoryUiData.windSpeedKmh) getString(R.string.wind_speed_kmph) else getString(
                R.string.wind_speed_mph
            )
        val text = getString(R.string.wind_units, units)
        summaryText!!.text = text
    }

    private fun setProgressVisible(show: Boolean) {
        progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Toggles the five charts and the header, min, max, average and summary views together; the
     * status icon and text are left to hideStatus and showError.
     */
    private fun setChartsVisible(show: Boolean) {
        mainChart!!.visibility = if (show) View.VISIBLE else View.GONE
        humidityChart!!.visibility = if (show) View.VISIBLE else View.GONE
        pressureChart!!.visibility = if (show) View.VISIBLE else View.GONE
        windChart!!.visibility = if (show) View.VISIBLE else View.GONE
        mainChart!!.visibility = if (show) View.VISIBLE else View.GONE
        rainChart!!.visibility = if (show) View.VISIBLE else View.GONE
        headerText!!.visibility = if (show) View.VISIBLE else View.GONE
        minLabel!!.visibility = if (show) View.VISIBLE else View.GONE
        maxLabel!!.visibility = if (show) View.VISIBLE else View.GONE
        averageLabel!!.visibility = if (show) View.VISIBLE else View.GONE
        summaryText!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun hideStatus() {
        weatherIcon!!.visibility = View.GONE
        statusText!!.visibility = View.GONE
    }

    /**
     * true gives the no-connection message (status 2), false the download-failure message (status
     * 3).
     */
    private fun showError(isNetworkError: Boolean) {
        weatherIcon!!.visibility = View.VISIBLE
        statusText!!.visibility = View.VISIBLE
        statusText!!.setText(
            if (isNetworkError) R.string.error_internet_disconnected
            else R.string.error_weather_download
        )
    }

    /**
     * The fragment lifecycle runs this after onViewCreated, so the views the observer callbacks
     * dereference with !! are already bound when they first fire.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val stationId: String?
        if (arguments != null && requireArguments().containsKey("stationId")) {
            stationId = requireArguments().getString("stationId")
        } else {
            stationId = null
        }
        // A missing key and a null string both end here and abort with an exception before any
        // observer is registered.
        if (stationId == null) {
            throw IllegalArgumentException("Must provide stationId")
        }

        viewModel.stations.observe(viewLifecycleOwner, this::handleData)
        viewModel.selectedStationLive.observe(viewLifecycleOwner, this::showTitle)
        viewModel.status.observe(viewLifecycleOwner, this::handleStatus)

        // 0: nothing requested yet
        val status = viewModel.status.value
        // A view model kept across re-creation no longer reports 0, so the load is not started
        // again; a null status also skips it.
        if (status != null && status == 0) {
            val context = requireContext()
            viewModel.loadStation(stationId, AppUtils.isDarkMode(context))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Cloning the inflater with a theme wrapper applies AppTheme_PopupOverlay to this layout
        // without changing the host's theme.
        val themedInflater = inflater.cloneInContext(
            ContextThemeWrapper(context, R.style.AppTheme_PopupOverlay)
        )
        return themedInflater.inflate(R.layout.fragment_weather_history, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        rootLayout = view.findViewById(R.id.root)
        weatherIcon = view.findViewById(R.id.network_error)
        progressBar = view.findViewById(R.id.progress)
        statusText = view.findViewById(R.id.status)
        titleText = view.findViewById(R.id.title)
        mainChart = view.findViewById(R.id.temperatureChart)
        humidityChart = view.findViewById(R.id.humidityChart)
        pressureChart = view.findViewById(R.id.pressureChart)
        windChart = view.findViewById(R.id.windChart)
        rainChart = view.findViewById(R.id.rainChart)
        headerText = view.findViewById(R.id.header_text)
        minLabel = view.findViewById(R.id.min_label)
        maxLabel = view.findViewById(R.id.max_label)
        averageLabel = view.findViewById(R.id.average_label)
        summaryText = view.findViewById(R.id.summary_text)

        // The formatter takes the temperature chart's viewport handler, so that chart must be
        // bound first.
        dateWeatherHistoryFormatter = DateAxisFormatter(
            requireContext(), mainChart!!.viewPortHandler
        )

        // maxLabel and headerText are not passed to the renderer; only their visibility is handled
        // here.
        chartRenderer = CalbevexCharts(
            requireContext(), mainChart!!, humidityChart!!, pressureChart!!, windChart!!,
            rainChart!!, averageLabel!!, minLabel!!, dateWeatherHistoryFormatter
        )

        setChartsVisible(false)
        setHasOptionsMenu(true)
    }
}
