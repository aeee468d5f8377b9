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
import O.e_2
import O.g
import O.i_2
import O.j_2
import P.c_2
import P.f_2
import app.data.Resource
import app.data.ResourceStatus
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class PrecipitationHistoryFragment : BaseFragment() {

    private var stationId: String? = null
    private lateinit var downloadProgressbar: ProgressBar
    private lateinit var failedLayout: LinearLayout
    private lateinit var chartLayout: LinearLayout
    private lateinit var localityText: TextView
    lateinit var chart: BarChart
    private val axisLimitLines = HashMap<BarChart, List<g>>()
    lateinit var precipitationHistoryViewModelFactory: PrecipitationHistoryViewModel.Factory
    /**
     * The factory runs on first access to viewModel, so stationId must already be set by then.
     * onViewCreated sets it before onActivityCreated or a refresh reads viewModel.
     */
    private val viewModel: PrecipitationHistoryViewModel by viewModels {
        PrecipitationHistoryViewModel.create(precipitationHistoryViewModelFactory, stationId!!)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_bar_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.station_stats_fragment, container, false)
    }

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

    private fun handleState(precipitationStatsOrError: Resource<PrecipitationHistoryData>?) {
        precipitationStatsOrError?.let {
            when (it.status) {
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.SUCCESS -> showData(it.data)
                ResourceStatus.ERROR -> showError()
            }
        }
    }

    private fun setupDayLines(chart: BarChart, minX: Long, timeSpan: Long) {
        // Clear existing day lines
        axisLimitLines[chart]?.forEach { l ->
            chart.xAxis.F(l)
        }

        val newDayLines = mutableListOf<g>()
        val paintedDays = mutableListOf<Long>()
        val calendar = Calendar.getInstance()
        calendar.time = Date(minX)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        // The first line goes at the local midnight after minX. If minX is exactly midnight, that
        // day gets no line.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        // Lines stop before minX + timeSpan. Data from 10:00 spanning 48 hours gets lines at the
        // next two midnights only.
        while (calendar.timeInMillis - minX < timeSpan) {
            paintedDays.add(TimeUnit.MILLISECONDS.toHours(calendar.timeInMillis))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        for (ts in paintedDays) {
            val dayLine = g(ts.toFloat(), null)
            dayLine.s(1f)
            dayLine.r(ContextCompat.getColor(requireContext(), R.color.modern_light_lightGrey))
            newDayLines.add(dayLine)
        }
        for (l in newDayLines) {
            chart.xAxis.j(l)
        }
        // The lines are stored per chart so the next call can remove them first. Without this,
        // each refresh would stack another set of lines.
        axisLimitLines[chart] = newDayLines
    }

    private fun setChartVisible(visible: Boolean) {
        chartLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showData(data: PrecipitationHistoryData?) {

        // A SUCCESS result is expected to carry data. A null here throws.
        setLocality(data!!.stationInfo.locality)
        val precipitationEntries = data.dataValues.map {
            // X is whole hours since the epoch, as a float. For example, 7,200,000 ms gives 2.0.
            // Day lines use the same hour unit so they line up with the bars.
            c_2(
                it.timestamp.time.toFloat() / TimeUnit.HOURS.toMillis(1),
                it.rr1h
            )
        }
        val precipitationDataSet = P.b_2(precipitationEntries, getString(R.string.legend_stats_precipitation))
            .apply {
                q0(ContextCompat.getColor(requireActivity(), R.color.modern_light_blue))
                v0(ContextCompat.getColor(requireActivity(), R.color.modern_light_blue))
            }

        val dataSets = arrayListOf<f_2>()
        dataSets.add(precipitationDataSet)
        val barData = P.a_2(dataSets).apply {
            t(10f)
            v(0.8f)
            s(DecimalAxisFormatter())
        }

        val mv = TemperatureInfoWindow(context, R.layout.precipitation_marker_view)
        chart.marker = mv

        chart.data = barData
        // dataValues must not be empty, because first() and last() throw on an empty list. If the
        // values are not ordered by time, timeSpan can be zero or negative, and then no day lines
        // are drawn.
        val timeSpan = data.dataValues.last().timestamp.time -
                data.dataValues.first().timestamp.time
        setupDayLines(
            chart, data.dataValues.first().timestamp.time,
            timeSpan
        )
        chart.postInvalidate()

        setLoadingVisible(false)
        setChartVisible(true)
    }

    private fun setLocality(locality: String?) {
        localityText.text = locality
    }

    private fun setLoadingVisible(visible: Boolean) {
        // INVISIBLE, unlike GONE, keeps the progress bar's space in the layout, so hiding it does
        // not shift the other views.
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
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. This runs
        // after onViewCreated, so the views are already bound.
        viewModel.precipitationData.observe(viewLifecycleOwner) { handleState(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            stationId = requireArguments().getString("STATION_ID_KEY")
        }

        // This throws before any view or viewModel is touched, so later code can rely on stationId
        // being non-null.
        if (stationId == null) {
            throw IllegalArgumentException("Must provide stationId")
        }

        chart = view.findViewById(R.id.stationStatsChart)
        failedLayout = view.findViewById(R.id.errorStationStatsLayout)
        chartLayout = view.findViewById(R.id.stationStatsChartLayout)
        localityText = view.findViewById(R.id.stationStatsLocalityText)
        downloadProgressbar = view.findViewById(R.id.downloadStationStatsProgress)
        chart.apply {
            setDrawBarShadow(false)
            setDrawValueAboveBar(true)
            description.g(false)
            setMaxVisibleValueCount(20)
            setPinchZoom(false)
            isScaleYEnabled = false
            setDrawGridBackground(false)
            // Set up x-axis
            val xAxis = chart.xAxis
            xAxis.W(i_2.a_2.BOTTOM)
            xAxis.K(false)
            xAxis.O(4)
            xAxis.N(true)
            xAxis.M(1f)
            xAxis.i(12f)
            val hourAxisFormatter = HourAxisFormatter()
            xAxis.S(hourAxisFormatter)
            xAxis.h(ContextCompat.getColor(requireContext(), R.color.modern_light_blue))
            // Set up y-axis
            val axisLeft = chart.axisLeft
            axisLeft.i0(j_2.b_2.OUTSIDE_CHART)
            axisLeft.j0(15f)
            axisLeft.H(0f)
            axisLeft.i(12f)
            axisLeft.h(ContextCompat.getColor(requireContext(), R.color.modern_light_blue))
            chart.axisRight.g(false)
            // Set up chart legend
            val legend = chart.legend
            legend.J(e_2.d_2.LEFT)
            legend.K(e_2.f_2.BOTTOM)
            legend.G(false)
            legend.I(e_2.c_2.CIRCLE)
            legend.i(12f)
            legend.h(ContextCompat.getColor(requireContext(), R.color.modern_light_blue))
        }
        // Without this call, onCreateOptionsMenu is never invoked and the refresh action cannot be
        // shown.
        setHasOptionsMenu(true)
    }
}
