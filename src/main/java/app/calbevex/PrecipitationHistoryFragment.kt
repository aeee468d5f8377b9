/*
 * Shows one weather station's hourly precipitation as a bar chart, with a progress bar and an
 * error layout as the other two display states. The station id is read from the arguments in
 * onViewCreated, and it must be set before the lazily built view model is first touched. In
 * onActivityCreated the fragment starts observing that model's precipitation resource, and
 * handleState routes each status to one of the three show methods. The success path turns each
 * value into a bar whose x is hours since the epoch, then draws a vertical line at each midnight
 * the data spans. The refresh action asks the model to reload, and the result comes back through
 * the same observer.
 */
package app.calbevex

import eu.lansario.weather.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import app.chart.DecimalAxisFormatter
import app.chart.HourAxisFormatter
import app.config.TemperatureInfoWindow
import app.widget.viewmodel.PrecipitationHistoryViewModel
import com.github.mikephil.charting.charts.BarChart
import eu.lansario.weather.dto.PrecipitationHistoryData
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import app.data.Resource
import app.data.ResourceStatus
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PrecipitationHistoryFragment : BaseFragment() {

    private var stationId: String? = null
    private lateinit var downloadProgressbar: ProgressBar
    private lateinit var failedLayout: LinearLayout
    private lateinit var chartLayout: LinearLayout
    private lateinit var localityText: TextView
    lateinit var chart: BarChart
    /**
     * Holds the day lines last added to each chart so the next setupDayLines call can remove them
     * before adding new ones.
     */
    private val axisLimitLines = HashMap<BarChart, List<LimitLine>>()
    @Inject lateinit var precipitationHistoryViewModelFactory: PrecipitationHistoryViewModel.Factory
    /**
     * The factory lambda runs on first access and throws if stationId is still null, so the first
     * use must come after onViewCreated.
     */
    private val viewModel: PrecipitationHistoryViewModel by viewModels {
        PrecipitationHistoryViewModel.provideFactory(precipitationHistoryViewModelFactory, stationId!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_bar_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.station_stats_fragment, container, false)
    }

    /**
     * The reload result is not returned here; it arrives through the observer registered in
     * onActivityCreated.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_refresh) {
            viewModel.loadPrecipitationHistory()
            true
        } else super.onOptionsItemSelected(item)
    }

    private fun showLoading() {
        setFailedVisible(false)
        setChartVisible(false)
        setLoadingVisible(true)
    }

    /**
     * A null resource is ignored, which leaves the current display as it is.
     */
    private fun handleState(precipitationStatsOrError: Resource<PrecipitationHistoryData>?) {
        precipitationStatsOrError?.let {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> showData(it.data)
                ResourceStatus.ERROR -> showError()
            }
        }
    }

    /**
     * Draws a line at each local midnight after minX that falls within timeSpan of it, using the
     * same whole-hour x units as the bars. For example, minX at 15:30 with a 48 h span gives
     * midnights 8.5 h and 32.5 h later; the next one is 56.5 h later, at or past the span, so two
     * lines are drawn.
     */
    private fun setupDayLines(chart: BarChart, minX: Long, timeSpan: Long) {
        // Clear existing day lines
        axisLimitLines[chart]?.forEach { l ->
            chart.xAxis.removeLimitLine(l)
        }

        val newDayLines = mutableListOf<LimitLine>()
        val paintedDays = mutableListOf<Long>()
        val calendar = Calendar.getInstance()
        calendar.time = Date(minX)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        // Rounding down to midnight lands on or before minX, so stepping one day ahead gives the
        // first midnight strictly after the first bar.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        // A span of zero or less fails this test at once, so no lines are added.
        while (calendar.timeInMillis - minX < timeSpan) {
            // toHours truncates the millisecond value to a whole hour, which is the bars' x unit.
            paintedDays.add(TimeUnit.MILLISECONDS.toHours(calendar.timeInMillis))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        for (ts in paintedDays) {
            val dayLine = LimitLine(ts.toFloat(), null)
            dayLine.setLineWidth(1f)
            dayLine.setLineColor(ContextCompat.getColor(requireContext(), R.color.modern_light_lightGrey))
            newDayLines.add(dayLine)
        }
        for (l in newDayLines) {
            chart.xAxis.addLimitLine(l)
        }
        // Stored so the next call can remove exactly these lines.
        axisLimitLines[chart] = newDayLines
    }

    private fun setChartVisible(visible: Boolean) {
        chartLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Throws if a SUCCESS resource carries null data.
     */
    private fun showData(data: PrecipitationHistoryData?) {

        setLocality(data!!.stationInfo.name)
        // Dividing by 3,600,000 puts each bar in hours since the epoch; a timestamp of 7,200,000
        // ms becomes x = 2.0. The bar height is rr1h.
        val precipitationEntries = data.dataValues.map {
            BarEntry(
                it.timestamp.time.toFloat() / TimeUnit.HOURS.toMillis(1),
                it.rr1h
            )
        }
        val precipitationDataSet = BarDataSet(precipitationEntries, getString(R.string.legend_stats_precipitation))
            .apply {
                setColor(ContextCompat.getColor(requireActivity(), R.color.modern_light_blue))
                setValueTextColor(ContextCompat.getColor(requireActivity(), R.color.modern_light_blue))
            }

        val dataSets = arrayListOf<IBarDataSet>()
        dataSets.add(precipitationDataSet)
        val barData = BarData(dataSets).apply {
            setValueTextSize(10f)
            // The width is in x units, so each bar covers 0.8 of an hour and leaves a gap between
            // neighbouring hours.
            setBarWidth(0.8f)
            setValueFormatter(DecimalAxisFormatter())
        }

        val mv = TemperatureInfoWindow(requireContext(), R.layout.precipitation_marker_view)
        chart.marker = mv

        // Setting the data comes before the day lines, and postInvalidate then redraws both
        // together.
        chart.data = barData
        // Day lines are only set up when dataValues is not empty. If the
        // values are not ordered by time, timeSpan can be zero or negative, and then no day lines
        // are drawn.
        if (data.dataValues.isNotEmpty()) {
            // Taken from the first and last items, so this is the true span only when the values
            // are ordered by time.
            val timeSpan = data.dataValues.last().timestamp.time -
                    data.dataValues.first().timestamp.time
            setupDayLines(
                chart, data.dataValues.first().timestamp.time,
                timeSpan
            )
        }
        chart.postInvalidate()

        setLoadingVisible(false)
        setChartVisible(true)
    }

    private fun setLocality(locality: String?) {
        localityText.text = locality
    }

    private fun setLoadingVisible(visible: Boolean) {
        // INVISIBLE keeps the progress bar's space in the layout, whereas the chart and error
        // layouts use GONE.
        downloadProgressbar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun showError() {
        setChartVisible(false)
        setLoadingVisible(false)
        setFailedVisible(true)
    }

    private fun setFailedVisible(visible: Boolean) {
        failedLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Because this
        // runs after onViewCreated, stationId is already set when the view model is built here.
        viewModel.precipitationData.observe(viewLifecycleOwner) { handleState(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments or the key are missing, stationId stays null and the check below
        // throws.
        arguments?.run {
            stationId = requireArguments().getString("STATION_ID_KEY")
        }

        if (stationId == null) {
            throw IllegalArgumentException("Must provide stationId")
        }

        // A recreated view brings a new chart, so lines kept for an earlier chart instance are
        // dropped.
        axisLimitLines.clear()
        chart = view.findViewById(R.id.stationStatsChart)
        failedLayout = view.findViewById(R.id.errorStationStatsLayout)
        chartLayout = view.findViewById(R.id.stationStatsChartLayout)
        localityText = view.findViewById(R.id.stationStatsLocalityText)
        downloadProgressbar = view.findViewById(R.id.downloadStationStatsProgress)
        chart.apply {
            setDrawBarShadow(false)
            setDrawValueAboveBar(true)
            description.setEnabled(false)
            // Value labels above the bars are drawn only while fewer than this many entries are
            // visible.
            setMaxVisibleValueCount(20)
            setPinchZoom(false)
            isScaleYEnabled = false
            setDrawGridBackground(false)
            // Set up x-axis
            val xAxis = chart.xAxis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            xAxis.setLabelCount(4)
            xAxis.setGranularityEnabled(true)
            // A granularity of 1 keeps x labels at least one hour apart, matching the hour units
            // of the entries.
            xAxis.setGranularity(1f)
            xAxis.setTextSize(12f)
            val hourAxisFormatter = HourAxisFormatter()
            xAxis.setValueFormatter(hourAxisFormatter)
            xAxis.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_light_blue))
            // Set up y-axis
            val axisLeft = chart.axisLeft
            axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            // The bars start at zero, and the 15 percent top space leaves room above the tallest
            // bar for its value label.
            axisLeft.setSpaceTop(15f)
            axisLeft.setAxisMinimum(0f)
            axisLeft.setTextSize(12f)
            axisLeft.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_light_blue))
            chart.axisRight.setEnabled(false)
            // Set up chart legend
            val legend = chart.legend
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            legend.setDrawInside(false)
            legend.setForm(Legend.LegendForm.CIRCLE)
            legend.setTextSize(12f)
            legend.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_light_blue))
        }
        // Without this, the fragment's menu callbacks are not called, and the refresh action never
        // appears.
        setHasOptionsMenu(true)
    }
}
