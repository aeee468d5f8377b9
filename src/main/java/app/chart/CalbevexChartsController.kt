/*
 * Fills four MPAndroidChart combined charts from one meteogram image and keeps their markers,
 * labels and view position in step. The constructor styles every chart and then applies per-chart
 * axis setup. It also gives each chart a ChartSyncListener built with the other three charts, the
 * scroll callback and a touch toggle. showCalbevexData is the entry point: it stores the options,
 * redraws the day, label and now markers, parses the image with CalbevexParser and assigns new
 * line, bar and scatter data to each chart. The parsed series, the start time and the cloudiness
 * timestamps are shared state read by highlightForIndex, findIndexForTime, getPointDetails and
 * getPointCount, so those need a successful showCalbevexData first, which isDataLoaded reports.
 * Every x value is seconds since the image start time.
 */
package app.chart

import eu.lansario.weather.R

import app.config.AppUtils
import app.weather.model.CalbevexEntity as MeteogramEntity
import logging.Logger
import app.ocr.OcrReader
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.CombinedChart.DrawOrder
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis.AxisDependency
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import weather.chart.CalbevexData
import weather.chart.CalbevexImage
import weather.chart.CalbevexParser
import weather.chart.CalbevexType
import y3.ChartConfig
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max

internal class CalbevexChartsController(
    private val context: Context,
    private val chartTemperature: CombinedChart,
    private val chartCloudiness: CombinedChart,
    private val chartPressure: CombinedChart,
    private val chartWind: CombinedChart,
    private val dateCalbevexFormatter: DateTimeAxisFormatter,
    private val requestedScrollDirection: (ChartHighlight) -> Unit,
    private val longPress: (Unit) -> Unit
) {
    /**
     * The order here is the order in which every forEach below styles, updates, highlights and
     * invalidates the charts.
     */
    private val charts = listOf(chartTemperature, chartCloudiness, chartWind, chartPressure)
    /**
     * Each of these maps remembers the exact LimitLine objects added to a chart, so the next
     * update can remove them before adding new ones; without it, markers would pile up on every
     * refresh.
     */
    private val dayLines = HashMap<CombinedChart, List<LimitLine>>()
    private val elapsedLines = HashMap<CombinedChart, LimitLine>()
    private val currentTimeLines = HashMap<CombinedChart, LimitLine>()

    private var imageData: CalbevexImage? = null
    private var flag: Boolean? = null
    /**
     * Start time in epoch milliseconds, so an x value in seconds maps back to a wall time as
     * baseTimeMillis + x * 1000; for example, x = 7200 is two hours after the start.
     */
    private var baseTimeMillis: Long = 0L

    /**
     * Set from the parsed precipitation on each load and exposed through hasPrecipitation().
     */
    private var hasPrecipitation = false
    private var aladinThreeDays = false
    /**
     * Read by setVisibleCharts, so pressure visibility follows the latest load.
     */
    private var showPressureChart = false
    private var showWindArrows = true

    /**
     * Null until a parse succeeds and reset to null when showCalbevexData fails; the accessors
     * below use !! on it and throw while it is null.
     */
    private var calbevexData: CalbevexData? = null

    /**
     * Number of cloudiness points from the last successful load, returned by getPointCount.
     */
    private var pointCount = 0

    /**
     * Cloudiness point times in seconds from the start; highlightForIndex uses the same index into
     * this list.
     */
    private var timestamps = emptyList<Long>()

    /**
     * styleChart runs first and sets the shared draw order and axis look; the configure calls
     * after it override the draw order for the temperature, cloudiness and wind charts, while the
     * pressure chart keeps the shared order.
     */
    init {
        charts.forEach { styleChart(it, context) }
        configureTemperatureChart(chartTemperature, context, dateCalbevexFormatter)
        configureCloudinessChart(chartCloudiness)
        configureWindChart(chartWind, dateCalbevexFormatter)
        configurePressureChart(chartPressure)

        // Each chart gets an array of the other three charts only, and its touch toggle lambda is
        // bound to that chart.
        charts.forEach { chart ->
            val others = charts.filter { it != chart }.toTypedArray<Chart<*>>()
            chart.onChartGestureListener = ChartSyncListener(
                chart,
                others,
                requestedScrollDirection,
                { shouldAllow -> setTouchEnabledExcept(chart, shouldAllow) },
                longPress,
            )
        }
    }

    /**
     * Draws a vertical line at each local midnight inside the image range and sets two-hourly x
     * labels, both as seconds from the start time.
     */
    private fun updateDayLines(chart: CombinedChart, data: CalbevexImage) {
        // On the first call there is no entry for this chart, so nothing is removed.
        dayLines[chart]?.forEach { chart.xAxis.removeLimitLine(it) }
        val lines = mutableListOf<LimitLine>()
        val timestamps = mutableListOf<Long>()

        val cal = Calendar.getInstance()
        cal.time = data.startTime
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        // Moving to local midnight and then one day ahead makes the first line the first midnight
        // after the start; a start exactly at midnight puts the first line at 86400.
        cal.add(Calendar.DAY_OF_MONTH, 1)

        // Example: a 14:30 start with a three-day range (259200 s) gives lines at 34200, 120600
        // and 207000; the next midnight, 293400, is out of range and ends the loop.
        while (cal.timeInMillis - data.startTime.time < data.config.rangeMillis) {
            timestamps.add(TimeUnit.MILLISECONDS.toSeconds(cal.timeInMillis - data.startTime.time))
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }

        timestamps.forEach { ts ->
            val marker = LimitLine(ts.toFloat(), null)
            marker.lineWidth = 1f
            marker.lineColor = ContextCompat.getColor(context, R.color.day_line)
            lines.add(marker)
        }

        // The new lines are stored so the next call can remove them.
        lines.forEach { chart.xAxis.addLimitLine(it) }
        dayLines[chart] = lines

        // Unlike the first pass, labels start at midnight of the start day itself, so values
        // before the start are negative; with a 14:30 start the first label is -52200, then
        // -45000.
        val calendar = Calendar.getInstance()
        calendar.time = data.startTime
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        val durations = mutableListOf<Long>()
        // Calendar.DST_OFFSET is in milliseconds; it is turned into whole hours here so it can be
        // added back with HOUR_OF_DAY.
        var dstOffset: Long = TimeUnit.MILLISECONDS.toHours(calendar[Calendar.DST_OFFSET].toLong())

        while (calendar.timeInMillis - data.startTime.time < data.config.rangeMillis) {
            durations.add(TimeUnit.MILLISECONDS.toSeconds(calendar.timeInMillis - data.startTime.time))
            calendar.add(Calendar.HOUR_OF_DAY, 2)
            // Keep labels on even local hours across daylight saving changes
            val currentDst = TimeUnit.MILLISECONDS.toHours(calendar[Calendar.DST_OFFSET].toLong())
            // The hour difference is applied to the label just reached; if the offset goes from 0
            // to 1 hour, that label moves back one hour (0 - 1 = -1).
            if (dstOffset != currentDst) {
                calendar.add(Calendar.HOUR_OF_DAY, (dstOffset - currentDst).toInt())
                dstOffset = currentDst
            }
        }

        // Converting to a set drops any duplicate label values before they are passed to
        // setSpecificLabels.
        val labelValues = durations.map { it.toFloat() }.toSet()
        chart.setSpecificLabels(labelValues)
    }

    /**
     * Only one highlight line exists per chart: the old one is removed before the new marker is
     * stored and added.
     */
    private fun setCurrentTimeLine(chart: CombinedChart, timestamp: Long) {
        removeCurrentTimeLine(chart)
        currentTimeLines[chart] = createCurrentTimeMarker(timestamp.toFloat())
        chart.xAxis.addLimitLine(currentTimeLines[chart])
    }

    // While one chart is being dragged, the other charts ignore touches
    private fun setTouchEnabledExcept(chart: CombinedChart, allow: Boolean) {
        // With allow true, every chart except this one is disabled; with false, all four charts,
        // this one included, are enabled again.
        if (allow) {
            charts.forEach { if (it != chart) it.setTouchEnabled(false) }
        } else {
            charts.forEach { it.setTouchEnabled(true) }
        }
    }

    /**
     * Bars are drawn before lines so the cloud layer lines sit on top. The 0 to 100 left axis with
     * granularity 25 gives labels at 0, 25, 50, 75 and 100.
     */
    private fun configureCloudinessChart(chart: CombinedChart) {
        chart.drawOrder = arrayOf(DrawOrder.BAR, DrawOrder.LINE)
        chart.axisLeft.axisMinimum = 0f
        chart.axisLeft.axisMaximum = 100f
        chart.axisRight.valueFormatter = HiddenAxisFormatter()
        chart.axisLeft.isGranularityEnabled = true
        chart.axisLeft.granularity = 25f
    }

    /**
     * Applies the shared look: all scaling, zoom and tap or drag highlighting are off, so a drag
     * only scrolls. X labels are off here and are turned back on only by the temperature and wind
     * setup.
     */
    private fun styleChart(
        chart: CombinedChart,
        context: Context
    ) {
        chart.drawOrder = arrayOf(DrawOrder.LINE, DrawOrder.BAR, DrawOrder.SCATTER)
        chart.setGridBackgroundColor(ContextCompat.getColor(context, R.color.day_line))
        chart.setMaxVisibleValueCount(20)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.isScaleYEnabled = false
        chart.isScaleXEnabled = false
        chart.setDrawBorders(false)
        chart.minOffset = 10f
        chart.setTouchEnabled(true)
        chart.setPinchZoom(false)
        chart.isDoubleTapToZoomEnabled = false
        chart.isHighlightPerTapEnabled = false
        chart.isHighlightPerDragEnabled = false
        chart.isHighlightFullBarEnabled = false

        val leftAxis = chart.axisLeft
        leftAxis.granularity = 1f
        leftAxis.textSize = 12f
        leftAxis.setDrawGridLines(false)
        leftAxis.textColor = ContextCompat.getColor(context, R.color.text_color)
        leftAxis.xOffset = context.resources.getDimension(R.dimen.axis_offset)

        val rightAxis = chart.axisRight
        rightAxis.granularity = 1f
        rightAxis.textSize = 12f
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawAxisLine(false)
        rightAxis.textColor = ContextCompat.getColor(context, R.color.text_color)
        rightAxis.xOffset = context.resources.getDimension(R.dimen.axis_offset)

        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.TOP_INSIDE
        xAxis.setDrawLabels(false)
        xAxis.setDrawAxisLine(false)

        // The listener returns false, so the chart still gets the event after the parent is told
        // not to intercept it.
        chart.setOnTouchListener { view, event ->
            disallowParentIntercept(view, event)
        }
    }

    /**
     * Left labels step by 10 and use IntegerAxisFormatter; the axis minimum is set per load by
     * updatePressureAxisMin.
     */
    private fun configurePressureChart(chart: CombinedChart) {
        chart.axisLeft.valueFormatter = IntegerAxisFormatter()
        chart.axisRight.valueFormatter = HiddenAxisFormatter()
        chart.axisLeft.isGranularityEnabled = true
        chart.axisLeft.granularity = 10f
    }

    /**
     * Adds horizontal guide lines on the left axis and puts the time labels along the bottom,
     * formatted by the shared DateTimeAxisFormatter.
     */
    private fun configureTemperatureChart(
        chart: CombinedChart,
        context: Context,
        timeFormatter: DateTimeAxisFormatter
    ) {
        chart.drawOrder = arrayOf(DrawOrder.LINE, DrawOrder.BAR)
        val leftAxis = chart.axisLeft

        val zeroLine = LimitLine(0f)
        zeroLine.lineColor = ContextCompat.getColor(context, R.color.temperature_zero_line)
        zeroLine.lineWidth = AppUtils.dpToPx(context, 1).toFloat()
        zeroLine.textColor = ContextCompat.getColor(context, R.color.text_color)
        leftAxis.addLimitLine(zeroLine)

        // This range yields -30, -20 and -10; together with the zero line above, all four use the
        // zero-line colour.
        for (value in -30 until 0 step 10) {
            val line = LimitLine(value.toFloat())
            line.lineColor = ContextCompat.getColor(context, R.color.temperature_zero_line)
            line.lineWidth = AppUtils.dpToPx(context, 1).toFloat()
            line.textColor = ContextCompat.getColor(context, R.color.text_color)
            leftAxis.addLimitLine(line)
        }

        // Inclusive range giving 10, 20, 30 and 40, drawn in the positive-line colour.
        for (value in 10..40 step 10) {
            val line = LimitLine(value.toFloat())
            line.lineColor = ContextCompat.getColor(context, R.color.temperature_positive_line)
            line.lineWidth = AppUtils.dpToPx(context, 1).toFloat()
            line.textColor = ContextCompat.getColor(context, R.color.text_color)
            leftAxis.addLimitLine(line)
        }

        // Leaves room under the plot for the bottom x labels set below.
        chart.extraBottomOffset = 20f

        val xAxis = chart.xAxis
        xAxis.setDrawLabels(true)
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawAxisLine(false)
        xAxis.labelCount = 4
        xAxis.isGranularityEnabled = true
        xAxis.granularity = 1f
        xAxis.textSize = 12f
        xAxis.textColor = ContextCompat.getColor(context, R.color.text_color)
        xAxis.valueFormatter = timeFormatter
    }

    /**
     * The right axis holds wind direction: 0 to 360 with five forced labels gives 0, 90, 180, 270
     * and 360. Its formatter may be replaced on each load, depending on showWindArrows.
     */
    private fun configureWindChart(
        chart: CombinedChart,
        timeFormatter: DateTimeAxisFormatter?
    ) {
        chart.drawOrder = arrayOf(DrawOrder.BAR, DrawOrder.LINE, DrawOrder.SCATTER)
        val rightAxis = chart.axisRight
        rightAxis.axisMinimum = 0f
        rightAxis.axisMaximum = 360f
        rightAxis.setLabelCount(5, true)
        rightAxis.valueFormatter = WindDirectionFormatter(chart.context)

        // The constructor passes a non-null formatter, so this block runs whenever the setup is
        // called from init.
        if (timeFormatter != null) {
            val xAxis = chart.xAxis
            xAxis.setDrawLabels(true)
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.valueFormatter = timeFormatter
            xAxis.textSize = 12f
            xAxis.textColor = ContextCompat.getColor(chart.context, R.color.text_color)
            chart.extraBottomOffset = 20f
        }

        // The starting step of 5 can be lowered to 1 on each load when all wind values are small.
        chart.axisLeft.granularity = 5f
        chart.axisLeft.isGranularityEnabled = true
    }

    private fun updatePressureAxisMin(pressure: List<Entry>) {
        // Example: a lowest pressure of 1003 gives an axis minimum of 993; an empty list gives 0.
        val baseMin = pressure.minByOrNull { it.y }?.y?.minus(10f) ?: 0f
        chartPressure.axisLeft.axisMinimum = baseMin
    }

    /**
     * Sizes the temperature chart's right axis from the precipitation bars, whose y is the stacked
     * rain plus snow total. A top value of 3.2 gives max(3.2, 5) + 0.5 = 5.5, 12 gives 12.5, and
     * an empty list gives 5.5.
     */
    private fun updateTemperatureAxisRange(series: List<Entry>) {
        val right = chartTemperature.axisRight
        right.axisMinimum = 0f
        val baseMax = series.maxByOrNull { it.y }?.y ?: 5f
        right.axisMaximum = max(baseMax, 5f) + 0.5f
    }

    /**
     * Plain cubic line without circles or values, in the caller's colour; used for the three cloud
     * layers.
     */
    private fun createSmoothLine(values: List<Entry>, color: Int): LineDataSet {
        val dataSet = LineDataSet(values, "")
        dataSet.setDrawCircles(false)
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawValues(false)
        dataSet.color = color
        dataSet.lineWidth = 2f
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        return dataSet
    }

    /**
     * Single-colour bars on the left axis. Width is 80% of one step in seconds: with config.hours
     * = 1, that is 0.8 * 3600 = 2880. Used for total cloudiness.
     */
    private fun createPrecipitationBarData(config: ChartConfig, series: List<BarEntry>): BarData {
        val dataSet = BarDataSet(series, null)
        dataSet.setColors(ContextCompat.getColor(context, R.color.cloudiness))
        dataSet.axisDependency = AxisDependency.LEFT
        dataSet.setDrawValues(false)

        val data = BarData()
        val widthSeconds = TimeUnit.HOURS.toSeconds(config.hours)
        data.barWidth = 0.8f * widthSeconds
        data.addDataSet(dataSet)
        return data
    }

    /**
     * Dashed 10/10 line marking the current time; its dash is shorter than the 20/20 highlight
     * marker so the two look different.
     */
    private fun createNowMarker(timestamp: Float): LimitLine {
        val line = LimitLine(timestamp, null)
        line.lineWidth = 2f
        line.enableDashedLine(10f, 10f, 0f)
        line.lineColor = ContextCompat.getColor(context, R.color.now)
        return line
    }

    /**
     * Stacked bars on the right axis; the two colours match the rain-then-snow order of the
     * floatArrayOf built in showCalbevexData.
     */
    private fun createSecondaryBarData(config: ChartConfig, series: List<BarEntry>): BarData {
        val dataSet = BarDataSet(series, null)
        dataSet.setColors(
            ContextCompat.getColor(context, R.color.rain),
            ContextCompat.getColor(context, R.color.snow)
        )
        dataSet.axisDependency = AxisDependency.RIGHT
        dataSet.setDrawValues(false)

        val data = BarData()
        val widthSeconds = TimeUnit.HOURS.toSeconds(config.hours)
        data.barWidth = 0.8f * widthSeconds
        data.addDataSet(dataSet)
        return data
    }

    /**
     * Same cubic style as the other lines in the temperature colour; showCalbevexData uses it for
     * the pressure series.
     */
    private fun createTemperatureLine(values: List<Entry>): LineDataSet {
        val dataSet = LineDataSet(values, "")
        dataSet.setDrawCircles(false)
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawValues(false)
        dataSet.color = ContextCompat.getColor(context, R.color.temperature)
        dataSet.lineWidth = 2f
        dataSet.valueTextSize = 11f
        dataSet.cubicIntensity = 1f
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        return dataSet
    }

    /**
     * Dashed 20/20 marker for the point chosen through highlightForIndex.
     */
    private fun createCurrentTimeMarker(timestamp: Float): LimitLine {
        val marker = LimitLine(timestamp, null)
        marker.lineWidth = 2f
        marker.enableDashedLine(20f, 20f, 0f)
        marker.lineColor = ContextCompat.getColor(context, R.color.current_time_line)
        return marker
    }

    /**
     * Cubic line with a filled area drawn from the fade_primary drawable; used for the temperature
     * series.
     */
    private fun createFilledLine(values: List<Entry>): LineDataSet {
        val dataSet = LineDataSet(values, "")
        dataSet.setDrawCircles(false)
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawValues(false)
        dataSet.setDrawFilled(true)
        dataSet.color = ContextCompat.getColor(context, R.color.rain_sum)
        dataSet.lineWidth = 2f
        dataSet.valueTextSize = 11f
        dataSet.cubicIntensity = 1f
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        // LineFillFormatter decides the y level the fill area is drawn to.
        dataSet.fillFormatter = LineFillFormatter()
        dataSet.fillDrawable =
            ContextCompat.getDrawable(
                context,
                R.drawable.fade_primary
            )
        return dataSet
    }

    /**
     * Direction points go on the right axis, whose 0 to 360 range the wind setup fixes.
     */
    private fun createWindScatter(values: List<Entry>): ScatterData {
        val dataSet = ScatterDataSet(values, null)
        dataSet.color = ContextCompat.getColor(context, R.color.wind)
        dataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
        dataSet.scatterShapeSize = AppUtils.dpToPx(context, 4).toFloat()
        dataSet.axisDependency = AxisDependency.RIGHT

        val data = ScatterData()
        data.addDataSet(dataSet)
        return data
    }

    /**
     * Same width rule as the other bar builders, one colour, left axis; used for the wind chart's
     * auxiliary rain series.
     */
    private fun createRainBarData(config: ChartConfig, series: List<BarEntry>): BarData {
        val dataSet = BarDataSet(series, null)
        dataSet.color = ContextCompat.getColor(context, R.color.rain)
        dataSet.axisDependency = AxisDependency.LEFT
        dataSet.setDrawValues(false)

        val data = BarData()
        val widthSeconds = TimeUnit.HOURS.toSeconds(config.hours)
        data.barWidth = 0.8f * widthSeconds
        data.addDataSet(dataSet)
        return data
    }

    private fun createAuxLine(values: List<Entry>): LineDataSet {
        val dataSet = LineDataSet(values, "")
        dataSet.setDrawCircles(false)
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawValues(false)
        dataSet.color = ContextCompat.getColor(context, R.color.wind_aux)
        dataSet.lineWidth = 2f
        dataSet.valueTextSize = 11f
        dataSet.cubicIntensity = 1f
        dataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        return dataSet
    }

    /**
     * Sums rain plus snow of every precipitation point on the same local calendar day as the point
     * at index. Example: if index falls at 15:00 on a day, every point from that midnight up to
     * the next midnight is added. The whole list is scanned on each call, and index must be valid
     * for the precipitation list.
     */
    private fun getDailyPrecipitationSum(index: Int): Float {
        val pointTime = baseTimeMillis +
            TimeUnit.SECONDS.toMillis(
                calbevexData!!.precipitation[index].timeSec
            )

        val dayStart = Calendar.getInstance()
        dayStart.time = Date(pointTime)
        dayStart[Calendar.HOUR_OF_DAY] = 0
        dayStart[Calendar.MINUTE] = 0
        dayStart[Calendar.SECOND] = 0

        val nextDayStart = Calendar.getInstance()
        nextDayStart.time = dayStart.time
        nextDayStart.add(Calendar.DAY_OF_MONTH, 1)

        var total = 0f
        for (point in calbevexData!!.precipitation) {
            val ms = baseTimeMillis + TimeUnit.SECONDS.toMillis(point.timeSec)
            // The day start is inclusive and the next day start is exclusive.
            if (ms >= dayStart.time.time && ms < nextDayStart.time.time) {
                total += point.rain + point.snow
            }
        }

        return total
    }

    private fun removeCurrentTimeLine(chart: CombinedChart) {
        chart.xAxis.removeLimitLine(currentTimeLines[chart])
    }

    /**
     * The marker sits at the seconds elapsed from the image start to now; a start three hours ago
     * gives 10800, and a start in the future gives a negative value.
     */
    private fun updateElapsedLine(chart: CombinedChart, base: Long) {
        chart.xAxis.removeLimitLine(elapsedLines[chart])
        val elapsed = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - base).toFloat()
        elapsedLines[chart] = createNowMarker(elapsed)
        chart.xAxis.addLimitLine(elapsedLines[chart])
    }

    /**
     * With a usable index, each chart gets a highlight marker at that time and scrolls so the
     * marker sits three steps from the left edge. With null or an out-of-range index, the markers
     * are removed instead. Every chart is redrawn in either case.
     */
    fun highlightForIndex(index: Int?) {
        for (chart in charts) {
            if (index != null && timestamps.getOrNull(index) != null) {
                val timestamp = timestamps[index]
                setCurrentTimeLine(chart, timestamp)
                // moveViewToX puts the left edge of the view at the given x. With points 3600 s
                // apart, delta3 is 10800, so the view starts three steps before the marker.
                val delta3 = 3 * (timestamps[1] - timestamps[0])
                chart.moveViewToX(timestamp.toFloat() - delta3)
            } else {
                removeCurrentTimeLine(chart)
            }
            chart.invalidate()
        }
    }

    /**
     * Hiding always hides all four charts; showing brings the pressure chart back only when it was
     * requested.
     */
    fun setVisibleCharts(visible: Boolean) {
        if (visible) {
            chartTemperature.visibility = View.VISIBLE
            chartCloudiness.visibility = View.VISIBLE
            // Pressure visibility follows the flag from the last showCalbevexData call.
            chartPressure.visibility = if (showPressureChart) View.VISIBLE else View.GONE
            chartWind.visibility = View.VISIBLE
        } else {
            chartTemperature.visibility = View.GONE
            chartCloudiness.visibility = View.GONE
            chartPressure.visibility = View.GONE
            chartWind.visibility = View.GONE
        }
    }

    /**
     * Drops the listeners set in init, so the charts stop forwarding gestures to them.
     */
    fun clearGestureListeners() {
        charts.forEach { it.onChartGestureListener = null }
    }

    /**
     * Loads one image into all charts. The steps run in order: store the options and start time,
     * refresh the markers, parse, build the data sets, assign chart data, then record the point
     * timestamps and visible range. Any exception ends the call early, and the steps already done
     * stay in place.
     */
    fun showCalbevexData(
        calbevexImageData: CalbevexImage,
        windKmh: Boolean,
        showPrecipitation: Boolean,
        showPressureChart: Boolean,
        showWindArrows: Boolean
    ) {
        try {
            this.imageData = calbevexImageData
            flag = windKmh
            this.showPressureChart = showPressureChart
            this.showWindArrows = showWindArrows
            // Must be set before the markers and parsing, since the elapsed line and later index
            // lookups use it as the zero point.
            baseTimeMillis = calbevexImageData.startTime.time

            dateCalbevexFormatter.setReferenceTimestamp(calbevexImageData.startTime.time)

            // The day, label and now markers are refreshed before parsing, so they change even
            // when the parse then fails.
            charts.forEach { chart ->
                updateDayLines(chart, calbevexImageData)
                updateElapsedLine(chart, calbevexImageData.startTime.time)
            }

            chartTemperature.axisLeft.textColor =
                ContextCompat.getColor(context, R.color.text_color)

            // A new reader and parser are created for each load, and prepare() is called before
            // parse().
            val reader = OcrReader(context)
            val parser = CalbevexParser(reader)
            parser.prepare()

            val entity = MeteogramEntity()
            entity.setStartTime(calbevexImageData.startTime)
            entity.setModelType(calbevexImageData.modelType)
            // Only this model type, together with showPrecipitation, adds the cloud layer lines to
            // the cloudiness chart.
            aladinThreeDays =
                CalbevexType.fromValue(calbevexImageData.modelType) == CalbevexType.CALBEVEX_ALADIN_3_DAYS

            // This is assigned before any chart is built. If a later step throws, it is cleared
            // again so isDataLoaded() reports false.
            calbevexData = parser.parse(calbevexImageData.source, entity)
            // Local non-null copy used for the rest of the build.
            val parsed = calbevexData!!

            val temperatureEntries = parsed.temperature.map {
                Entry(
                    it.timeSec.toFloat(),
                    it.value
                )
            }
            val temperatureDataSet = createFilledLine(temperatureEntries)

            // Each BarEntry stacks rain and snow at one time, so its y is their sum.
            val precipitationEntries = parsed.precipitation.map {
                BarEntry(
                    it.timeSec.toFloat(),
                    floatArrayOf(it.rain, it.snow)
                )
            }
            // The temperature chart's right axis range comes from the precipitation bars, not from
            // the temperature values.
            updateTemperatureAxisRange(precipitationEntries)

            // This is true when some point has rain or snow above zero.
            hasPrecipitation = parsed.precipitation.any { it.rain > 0f || it.snow > 0f }

            // Total cloudiness is drawn as bars on the left axis of the cloudiness chart.
            val cloudinessTotalData = createPrecipitationBarData(
                calbevexImageData.config,
                parsed.cloudiness.map { BarEntry(it.timeSec.toFloat(), it.total) }
            )

            val cloudinessLowDataSet = createSmoothLine(
                parsed.cloudiness.map { Entry(it.timeSec.toFloat(), it.low) },
                ContextCompat.getColor(context, R.color.cloud_low)
            )

            val cloudinessMidDataSet = createSmoothLine(
                parsed.cloudiness.map { Entry(it.timeSec.toFloat(), it.medium) },
                ContextCompat.getColor(context, R.color.cloud_mid)
            )

            val cloudinessHighDataSet = createSmoothLine(
                parsed.cloudiness.map { Entry(it.timeSec.toFloat(), it.high) },
                ContextCompat.getColor(context, R.color.cloud_high)
            )

            // With windKmh, each value is multiplied by 3.6, so 5 becomes 18; otherwise the value
            // is used as parsed.
            val windSpeedDataSet = createAuxLine(
                parsed.auxiliary.speed.map {
                    Entry(
                        it.timeSec.toFloat(),
                        if (windKmh) it.value * 3.6f else it.value
                    )
                }
            )

            // The auxiliary rain series gets the same windKmh scaling as the speed series.
            val windRainBarData = createRainBarData(
                calbevexImageData.config,
                parsed.auxiliary.rain.map {
                    BarEntry(
                        it.timeSec.toFloat(),
                        if (windKmh) it.value * 3.6f else it.value
                    )
                }
            )

            // Direction points and their right-axis labels appear only with showWindArrows;
            // otherwise the right-axis labels switch to HiddenAxisFormatter and no scatter data is
            // built.
            var windDirScatterData: ScatterData? = null
            if (showWindArrows) {
                chartWind.axisRight.valueFormatter = WindDirectionFormatter(context)
                windDirScatterData = createWindScatter(
                    parsed.windDirection.map {
                        Entry(it.timeSec.toFloat(), it.value)
                    }
                )
            } else {
                chartWind.axisRight.valueFormatter = HiddenAxisFormatter()
            }

            // BarEntry is a subclass of Entry, so these entries can feed both the axis minimum and
            // a line data set.
            val pressureEntries = parsed.pressure.map {
                BarEntry(
                    it.timeSec.toFloat(),
                    it.value
                )
            }
            updatePressureAxisMin(pressureEntries)

            val pressureDataSet = createTemperatureLine(pressureEntries)

            // The temperature chart combines the filled temperature line with the stacked
            // precipitation bars on its right axis.
            val temperatureCombined = CombinedData()
            val temperatureLineData = LineData()
            temperatureLineData.addDataSet(temperatureDataSet)
            temperatureCombined.setData(temperatureLineData)
            temperatureCombined.setData(
                createSecondaryBarData(
                    calbevexImageData.config,
                    precipitationEntries
                )
            )
            chartTemperature.data = temperatureCombined

            val cloudinessCombined = CombinedData()
            cloudinessCombined.setData(cloudinessTotalData)
            // Without both flags, the cloudiness chart shows only the total bars.
            if (aladinThreeDays && showPrecipitation) {
                val cloudinessLineData = LineData()
                cloudinessLineData.addDataSet(cloudinessHighDataSet)
                cloudinessLineData.addDataSet(cloudinessMidDataSet)
                cloudinessLineData.addDataSet(cloudinessLowDataSet)
                cloudinessCombined.setData(cloudinessLineData)
            }
            chartCloudiness.data = cloudinessCombined

            val pressureCombined = CombinedData()
            val pressureLineData = LineData()
            pressureLineData.addDataSet(pressureDataSet)
            pressureCombined.setData(pressureLineData)
            chartPressure.data = pressureCombined

            // Example: a top wind speed of 4 and a top auxiliary value of 3 give a step of 1; any
            // top value above 5 gives 5.
            val granularity = if (windSpeedDataSet.yMax > 5 || windRainBarData.yMax > 5) {
                5f
            } else {
                1f
            }
            chartWind.axisLeft.granularity = granularity

            val windCombined = CombinedData()
            val windLineData = LineData()
            windLineData.addDataSet(windSpeedDataSet)
            windCombined.setData(windLineData)
            windCombined.setData(windRainBarData)
            // Direction points are added only when they were built above.
            windDirScatterData?.let { windCombined.setData(it) }
            chartWind.data = windCombined

            // getPointCount and highlightForIndex use the cloudiness series, while getPointDetails
            // uses the same index into every series.
            pointCount = parsed.cloudiness.size
            timestamps = parsed.cloudiness.map { it.timeSec }

            charts.forEach { chart ->
                val visible = temperatureEntries.last().x / temperatureEntries.size * 11
                // The minimum visible range is the average point spacing times 11: a last x of
                // 259200 with 73 points gives about 3550.7 * 11 ≈ 39058 s. An empty temperature
                // list makes last() throw, which the catch below handles.
                chart.setVisibleXRangeMinimum(visible)
                chart.invalidate()
            }
        } catch (e: Exception) {
            // Clearing the parse result makes isDataLoaded report false after any failure.
            calbevexData = null
            Logger.error("Failed to show calbevex data ${e.message}")
        }
    }

    fun hasPrecipitation(): Boolean = hasPrecipitation

    fun isAladinThreeDays(): Boolean = aladinThreeDays

    /**
     * Returns the index of the temperature point nearest to an epoch-milliseconds time, or null.
     * Example: a time 5400 s after the start, with points at 3600 and 7200, is 1800 s from both;
     * minByOrNull keeps the first, so the 3600 point's index is returned.
     */
    fun findIndexForTime(time: Long): Int? {
        val entries = calbevexData!!.temperature
        // Converts the wall time into the same seconds-from-start scale as the entries.
        val target = TimeUnit.MILLISECONDS.toSeconds(time - baseTimeMillis)
        val nearest = entries.minByOrNull { abs(it.timeSec - target) }
        // entries.last() is only reached once nearest is non-null, so an empty list returns null
        // instead of throwing. Times at or outside the start and the last point also give null.
        // calbevexData must be loaded, or the !! throws.
        return if (nearest != null && time > baseTimeMillis && time < baseTimeMillis + TimeUnit.SECONDS.toMillis(
                entries.last().timeSec
            )
        ) {
            entries.indexOf(nearest)
        } else {
            null
        }
    }

    fun getPointCount(): Int = pointCount

    /**
     * Reads the same index from each parsed series and turns the point time back into epoch
     * milliseconds. It throws if no data is loaded or if index is past the end of any series.
     */
    fun getPointDetails(index: Int): CalbevexPointDetails {
        val time = baseTimeMillis +
            TimeUnit.SECONDS.toMillis(
                calbevexData!!.temperature[index].timeSec
            )
        val temperature = calbevexData!!.temperature[index].value
        val precipitation = calbevexData!!.precipitation[index].rain
        val snow = calbevexData!!.precipitation[index].snow
        // The daily sum covers the whole local day of this point, not just this point.
        val dailySum = getDailyPrecipitationSum(index)
        val cloudinessTotal = calbevexData!!.cloudiness[index].total
        val cloudinessLow = calbevexData!!.cloudiness[index].low
        val cloudinessMid = calbevexData!!.cloudiness[index].medium
        val cloudinessHigh = calbevexData!!.cloudiness[index].high
        val pressure = calbevexData!!.pressure[index].value
        val windSpeed = calbevexData!!.auxiliary.speed[index].value
        val windRain = calbevexData!!.auxiliary.rain[index].value
        val windDir = calbevexData!!.windDirection[index].value
        return CalbevexPointDetails(
            time,
            temperature,
            precipitation,
            snow,
            dailySum,
            cloudinessTotal,
            cloudinessLow,
            cloudinessMid,
            cloudinessHigh,
            pressure,
            windSpeed,
            windRain,
            windDir
        )
    }

    /**
     * True only after a load whose parse and chart build both finished without an exception.
     */
    fun isDataLoaded(): Boolean = calbevexData != null

    companion object {
        // Keeps scrolling parents from stealing horizontal chart gestures
        private fun disallowParentIntercept(view: View?, event: android.view.MotionEvent?): Boolean {
            view?.parent?.requestDisallowInterceptTouchEvent(true)
            // Returning false lets the chart's own touch handling still process the event.
            return false
        }
    }
}
