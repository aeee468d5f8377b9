/*
 * Turns a list of weather history samples into five stacked time charts: temperature,
 * precipitation, humidity, wind and pressure. The constructor styles every chart once, and each
 * setData call rebuilds all of the chart data from a new history. Every x value is the number of
 * seconds since the first sample, so the first sample sits at x = 0. A shared date formatter is
 * given that same first timestamp so its labels line up with the data. Per-chart day-boundary
 * lines are kept in a map between calls, so a repeated setData replaces them instead of stacking
 * new ones on top.
 */
package app.chart

import eu.lansario.weather.R

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.config.AppUtils
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import eu.lansario.weather.currentWeather.WeatherHistory
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.max
import logging.Logger

class CalbevexCharts(private val context: Context,
                      private val chartTemperature: CombinedChart,
                      private val chartPrecipitation: CombinedChart,
                      private val chartHumidity: CombinedChart,
                      private val chartPressure: CombinedChart,
                      private val chartWind: CombinedChart,
                      private val chartPressureTitle: TextView,
                      private val chartPrecipitationTitle: TextView,
                      private val weatherHistoryFormatter: DateAxisFormatter) {

    /**
     * All five charts in one list, used for the common styling, the day lines and the final
     * redraw; the pressure chart comes last even though the constructor takes it before wind.
     */
    private val charts: List<CombinedChart> = listOf(chartTemperature, chartPrecipitation, chartHumidity, chartWind, chartPressure)
    /**
     * Holds, for each chart, the x-axis day lines added by the last setupDayAxisLines call, so the
     * next call can remove exactly those lines and leave the y-axis limit lines from styling in
     * place.
     */
    private val chartEntries: HashMap<CombinedChart,List<LimitLine>> = HashMap()
    private var weatherHistory: List<WeatherHistory>? = null
    private var kmhUnits: Boolean? = null

    init
    {
        // The shared styling runs first, because the per-chart calls below override parts of it,
        // such as the draw order, x-axis labels and granularity, and would be undone if the order
        // were reversed.
        charts.forEach { chart -> styleChart(chart, context) }
        styleTemperatureChart(chartTemperature, context, weatherHistoryFormatter)
        stylePrecipitationAxes(chartPrecipitation)
        styleHumidityAxes(chartHumidity)
        styleWindChart(chartWind, weatherHistoryFormatter)
        stylePressureAxes(chartPressure)
    }

    private fun scalePrecipitationAxes(precipitation1hEntries: List<Entry>){
        // Both axes get the same range so the left and right labels agree; the top is the largest
        // hourly value, but at least 1, plus 0.1. A peak of 0.4 gives 0 to 1.1, a peak of 3.2
        // gives 0 to 3.3, and an empty list gives 0 to 1.1.
        val maxPrecipitation = max(precipitation1hEntries.maxByOrNull { entry -> entry.y }?.y ?: 1f, 1f) + 0.1f
        chartPrecipitation.axisRight.run {
            axisMinimum = 0f
            axisMaximum = maxPrecipitation
        }
        chartPrecipitation.axisLeft.run {
            axisMinimum = 0f
            axisMaximum = maxPrecipitation
        }
    }

    private fun scalePressureAxes(pressureEntries: List<Entry>){
        // Adds 10 of padding below the lowest reading and above the highest, so readings of 1005
        // to 1020 give a range of 995 to 1030; an empty list would collapse both ends to 0.
        val minPressure = pressureEntries.minByOrNull { entry -> entry.y }?.y?.minus(10f) ?: 0f
        val maxPressure = pressureEntries.maxByOrNull { entry -> entry.y }?.y?.plus(10f) ?: 0f

        // Left and right axes get identical bounds so the labels on both sides match.
        chartPressure.axisLeft.axisMinimum = minPressure.toFloat()
        chartPressure.axisRight.axisMinimum = minPressure.toFloat()
        chartPressure.axisLeft.axisMaximum = maxPressure.toFloat()
        chartPressure.axisRight.axisMaximum = maxPressure.toFloat()
    }

    private fun scaleWindAxes(windSpeedEntries: List<Entry>, windGustEntries: List<BarEntry>, kmhUnits: Boolean){
        // Coarser label steps for km/h, whose numbers come out 3.6 times larger than the plain
        // values; this replaces the step of 5 set in styleWindChart.
        val granularity = if (kmhUnits) 10f else 5f
        val maxWindSpeed = windSpeedEntries.maxByOrNull { entry -> entry.y }?.y ?: 0f
        val maxGust = windGustEntries.maxByOrNull { entry -> entry.y }?.y ?: 0f
        // The larger of the top speed and the top gust, at least 5, plus 5 of headroom. A speed of
        // 7 with a gust of 12 gives 17, and a calm day with all zeros gives 10.
        val maxWind = max(max(maxWindSpeed, maxGust), 5f) + 5f
        chartWind.axisRight.run {
            axisMinimum = 0f
            axisMaximum = maxWind
            setGranularity(granularity)
        }
        chartWind.axisLeft.run {
            axisMinimum = 0f
            axisMaximum = maxWind
            setGranularity(granularity)
        }
    }

    /**
     * A plain line with no values, icons or highlight, drawn against the left axis, which
     * styleHumidityAxes fixes to 0–100.
     */
    private fun createHumidityDataSet(humidityEntries: List<Entry>): LineDataSet {
        return LineDataSet(humidityEntries, null).apply {
            color = ContextCompat.getColor(context, R.color.temperature_chart)
            axisDependency = YAxis.AxisDependency.LEFT
            setDrawValues(false)
            isHighlightEnabled = false
            setDrawIcons(false)
        }
    }

    /**
     * Hourly precipitation bars drawn against the right axis; the chart shows its range on both
     * axes because scalePrecipitationAxes sets the same range on each.
     */
    private fun createPrecipitationBars(precipitation1hEntries: List<BarEntry>): BarData {
        val set1 = BarDataSet(precipitation1hEntries, null).apply {
            color = ContextCompat.getColor(context, R.color.precipitation_chart)
            axisDependency = YAxis.AxisDependency.RIGHT
            setDrawIcons(false)
        }

        return BarData().apply {
            // X values are in seconds, so 0.8 × 3600 gives bars 2880 s wide, filling 80% of each
            // hour-wide slot.
            barWidth = 0.8f * TimeUnit.HOURS.toSeconds(1)
            addDataSet(set1)
        }
    }

    /**
     * A smoothed cubic line; its highlight color has no effect because highlighting is disabled.
     */
    private fun createPressureDataSet(pressureEntries: List<Entry>) =
            LineDataSet(pressureEntries, "").apply {
                setDrawValues(false)
                isHighlightEnabled = false
                setDrawIcons(false)
                highLightColor = ContextCompat.getColor(context, R.color.pressure_chart)
                lineWidth = 2f
                valueTextSize = 11f
                cubicIntensity = 1.0f
                mode = LineDataSet.Mode.CUBIC_BEZIER
            }

    /**
     * Like the pressure line, but also filled below the curve with a drawable, and
     * LineFillFormatter decides where that fill ends.
     */
    private fun createTemperatureDataSet(temperatureEntries: List<Entry>) =
            LineDataSet(temperatureEntries, "").apply {
                setDrawValues(false)
                isHighlightEnabled = false
                setDrawIcons(false)
                setDrawFilled(true)
                highLightColor = ContextCompat.getColor(context, R.color.background)
                lineWidth = 2f
                valueTextSize = 11f
                cubicIntensity = 1.0f
                mode = LineDataSet.Mode.CUBIC_BEZIER
                fillFormatter = LineFillFormatter()
                fillDrawable = ContextCompat.getDrawable(context, R.drawable.fade_red)
            }

    /**
     * These bars carry the wind gust values built in setData and sit on the left axis of the wind
     * chart, with the same 2880 s width as the precipitation bars.
     */
    private fun createPrecipitationAmountBars(precipitationAmountEntries: List<BarEntry>): BarData {
        val set2 = BarDataSet(precipitationAmountEntries, null).apply {
            highLightColor = ContextCompat.getColor(context, R.color.precipitation_chart)
            axisDependency = YAxis.AxisDependency.LEFT
            setDrawIcons(false)
        }

        return BarData().apply {
            barWidth = 0.8f * TimeUnit.HOURS.toSeconds(1)
            addDataSet(set2)
        }
    }

    /**
     * The sustained wind speed line; setData adds it to the same combined data as the gust bars.
     */
    private fun createWindSpeedDataSet(windSpeedEntries: List<Entry>): LineDataSet {
        return LineDataSet(windSpeedEntries, "").apply {
            setDrawValues(false)
            isHighlightEnabled = false
            setDrawIcons(false)
            highLightColor = ContextCompat.getColor(context, R.color.wind_chart)
            lineWidth = 2f
            valueTextSize = 11f
            cubicIntensity = 1.0f
            mode = LineDataSet.Mode.CUBIC_BEZIER
        }
    }

    /**
     * Draws a vertical line at each local midnight that falls after the first sample and before
     * the last one, and sets label positions at local noon. A history with no samples makes
     * first() throw, and setData catches that.
     */
    private fun setupDayAxisLines(chart: CombinedChart, weatherHistory: List<WeatherHistory>) {
        // Takes down the lines from the previous call first; without this, each refresh would add
        // another set of day lines.
        chartEntries[chart]?.forEach { chart.xAxis.removeLimitLine(it) }
        val lineEntries = ArrayList<LimitLine>()
        val firstEntry = weatherHistory.first().timestamp
        val lastEntry = weatherHistory.last().timestamp.time

        val gridEntries = ArrayList<Long>()
        // Starts from the first sample, moves back to midnight that day, then forward one day, so
        // the first line falls after the first sample. A first sample at 15:30 gives a line at
        // 30600 s, then one at 117000 s when no clock change occurs in between.
        Calendar.getInstance().run {
            time = firstEntry
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            add(Calendar.DAY_OF_MONTH, 1)

            while (timeInMillis < lastEntry) {
                // Stored as whole seconds from the first sample, in the same units as the data
                // entries' x values.
                gridEntries.add(TimeUnit.MILLISECONDS.toSeconds(timeInMillis - firstEntry.time))
                add(Calendar.DAY_OF_MONTH, 1)
            }
        }

        gridEntries.forEach{
            LimitLine(it.toFloat(), null).apply {
                lineWidth = 1f
                lineColor = ContextCompat.getColor(context, R.color.grid)
                lineEntries.add(this)
            }
        }

        lineEntries.forEach { chart.xAxis.addLimitLine(it) }
        // Recorded so the next call can remove these lines.
        chartEntries[chart] = lineEntries

        val axisEntries = ArrayList<Long>()
        // Labels start at noon on the first sample's day, which can be before the first sample.
        // With a first sample at 15:30, the first label is at −12600 s.
        Calendar.getInstance().run {
            time = firstEntry
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            // The daylight saving offset is tracked in whole hours. When a 24-hour step crosses a
            // switch that moves the offset from 0 to 1 h, the clock reads 13:00; the difference of
            // −1 hour brings it back to 12:00.
            var lastOffset = TimeUnit.MILLISECONDS.toHours(this[Calendar.DST_OFFSET].toLong())
            while (timeInMillis < lastEntry) {
                axisEntries.add(TimeUnit.MILLISECONDS.toSeconds(timeInMillis - firstEntry.time))
                this.add(Calendar.HOUR_OF_DAY, 24)
                val currentOffset = TimeUnit.MILLISECONDS.toHours(this[Calendar.DST_OFFSET].toLong())
                // keep labels at noon local time across daylight saving changes
                if(lastOffset != currentOffset) {
                    this.add(Calendar.HOUR_OF_DAY, (lastOffset - currentOffset).toInt())
                    lastOffset = currentOffset
                }
            }
        }

        // Passed as a set, so any repeated offsets collapse into one.
        chart.setSpecificLabels(axisEntries.map { it.toFloat() }.toSet())
    }

    /**
     * Settings shared by all five charts: no touch, zoom or highlight, no legend or description,
     * and hidden x-axis labels that only the temperature and wind styling turn back on.
     */
    private fun styleChart(chart: CombinedChart, context: Context) {
        chart.run {
            // Lines are drawn before bars; styleTemperatureChart and styleWindChart replace this
            // order for their own charts.
            drawOrder = arrayOf(CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.SCATTER)
            setGridBackgroundColor(ContextCompat.getColor(context, R.color.grid))
            setMaxVisibleValueCount(20)
            description.isEnabled = false
            legend.isEnabled = false
            isScaleYEnabled = false
            isScaleXEnabled = false
            setDrawBorders(false)
            setMinOffset(10f)
            setTouchEnabled(false)
            setPinchZoom(false)
            isDoubleTapToZoomEnabled = false
            isHighlightPerTapEnabled = false
            isHighlightPerDragEnabled = false
            isHighlightFullBarEnabled = false
        }

        chart.axisLeft.run {
            granularity = 1f
            textSize = 12f
            setDrawGridLines(false)
            textColor = ContextCompat.getColor(context, R.color.accentDark)
            xOffset = context.resources.getDimension(R.dimen.chart_x_label_padding)
        }

        chart.axisRight.run {
            granularity = 1f
            textSize = 12f
            setDrawGridLines(false)
            setDrawAxisLine(false)
            textColor = ContextCompat.getColor(context, R.color.accentDark)
            xOffset = context.resources.getDimension(R.dimen.chart_x_label_padding)
        }

        chart.xAxis.run {
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.TOP_INSIDE
            setDrawLabels(false)
            setDrawAxisLine(false)
        }
    }

    /**
     * Humidity is a percentage, so both axes are fixed at 0–100, stepped every 25, and no later
     * scaling changes them.
     */
    private fun styleHumidityAxes(chart: CombinedChart) {
        chart.axisLeft.run {
            axisMinimum = 0f
            axisMaximum = 100f
            isGranularityEnabled = true
            granularity = 25f
        }

        chart.axisRight.run {
            axisMinimum = 0f
            axisMaximum = 100f
            isGranularityEnabled = true
            granularity = 25f
        }
    }

    /**
     * A half-unit label step; the axis range itself is set for each data load by
     * scalePrecipitationAxes.
     */
    private fun stylePrecipitationAxes(chart: CombinedChart) {
        chart.axisLeft.run {
            isGranularityEnabled = true
            granularity = 0.5f
        }

        chart.axisRight.run {
            isGranularityEnabled = true
            granularity = 0.5f
        }
    }

    /**
     * Whole-number labels every 10 units. The line at 1013.25 goes on the left axis only, and it
     * stays across refreshes because setupDayAxisLines removes only x-axis lines.
     */
    private fun stylePressureAxes(chart: CombinedChart) {
        chart.axisLeft.run {
            valueFormatter = IntegerAxisFormatter()
            isGranularityEnabled = true
            granularity = 10f
        }

        chart.axisRight.run {
            valueFormatter = IntegerAxisFormatter()
            isGranularityEnabled = true
            granularity = 10f
        }

        // standard atmospheric pressure
        chart.axisLeft.addLimitLine(LimitLine(1013.25f).apply {
            lineColor = ContextCompat.getColor(context, R.color.grid_label)
            lineWidth = AppUtils.dpToPx(context, 1).toFloat()
        })
    }

    /**
     * Adds horizontal reference lines at 0 and at every 10 degrees, and turns on the time labels
     * under this chart.
     */
    private fun styleTemperatureChart(chart: CombinedChart, context: Context, weatherHistoryFormatter: DateAxisFormatter) {
        chart.drawOrder = arrayOf(CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR)

        // The zero line and the lines at −30, −20 and −10 share one color; the lines at 10, 20, 30
        // and 40 use a different color.
        chart.axisLeft.addLimitLine(LimitLine(0f).apply {
            lineColor = ContextCompat.getColor(context, R.color.grid_label)
            lineWidth = AppUtils.dpToPx(context, 1).toFloat()
            textColor = ContextCompat.getColor(context, R.color.accentDark)
        })

        (-30 until 0 step 10).forEach { degree ->
            chart.axisLeft.addLimitLine(LimitLine(degree.toFloat()).apply {
                lineColor = ContextCompat.getColor(context, R.color.grid_label)
                lineWidth = AppUtils.dpToPx(context, 1).toFloat()
                textColor = ContextCompat.getColor(context, R.color.accentDark)
            })
        }

        (10..40 step 10).forEach { degree ->
            chart.axisLeft.addLimitLine(LimitLine(degree.toFloat()).apply {
                lineColor = ContextCompat.getColor(context, R.color.grid_positive)
                lineWidth = AppUtils.dpToPx(context, 1).toFloat()
                textColor = ContextCompat.getColor(context, R.color.accentDark)
            })
        }

        // Leaves room below the plot for the x-axis labels that this chart turns on.
        chart.extraBottomOffset = 20f

        chart.xAxis.run {
            setDrawLabels(true)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            setDrawAxisLine(false)
            labelCount = 4
            isGranularityEnabled = true
            granularity =  1f // 1 second
            textSize = 12f
            textColor = ContextCompat.getColor(context, R.color.accentDark)
            valueFormatter = weatherHistoryFormatter
        }
    }

    /**
     * Bars go first in the draw order, so the speed line is painted on top of the gust bars.
     */
    private fun styleWindChart(chart: CombinedChart, weatherHistoryFormatter: DateAxisFormatter?) {
        chart.drawOrder = arrayOf(CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER)

        chart.axisRight.run {
            granularity = 5f
            isGranularityEnabled = true
        }

        chart.axisLeft.run {
            granularity = 5f
            isGranularityEnabled = true
        }

        // The formatter is nullable here, but the only call passes the constructor's non-null
        // formatter, so the wind chart always gets bottom time labels as well.
        weatherHistoryFormatter?.let {
            chart.xAxis.run {
                setDrawLabels(true)
                position = XAxis.XAxisPosition.BOTTOM
                valueFormatter = weatherHistoryFormatter
                textSize = 12f
                textColor = ContextCompat.getColor(chart.context, R.color.accentDark)
            }

            chart.extraBottomOffset = 20f
        }
    }

    /**
     * Rebuilds every chart from the given history: it first sets the day lines, then the
     * formatter's reference time, then the entries for each chart, its axis ranges and whether the
     * chart is shown, and finally redraws all five.
     */
    fun setData(weatherHistory: List<WeatherHistory>, kmhUnits: Boolean) {
        // Any failure, including an empty history, is logged and swallowed. The charts keep
        // whatever data they last had, and any steps done before the failure stay applied.
        try {
            this.weatherHistory = weatherHistory
            this.kmhUnits = kmhUnits
            charts.forEach { chart -> setupDayAxisLines(chart, weatherHistory) }
            chartTemperature.axisLeft.textColor = ContextCompat.getColor(context, R.color.accentDark)
            // The first sample is time zero for every entry below and for the date formatter, so
            // the day lines, the data and the labels share one time origin.
            val referenceTimestamp = weatherHistory.first().timestamp.time
            weatherHistoryFormatter.setReferenceTimestamp(referenceTimestamp)
            val temperatureEntries = weatherHistory.map {
                Entry(TimeUnit.MILLISECONDS.toSeconds(it.timestamp.time - referenceTimestamp).toFloat(), it.temperature)
            }
            val temperatureDataSet = createTemperatureDataSet(temperatureEntries)

            // The precipitation chart is built only if at least one sample has an hourly value;
            // samples without a value become zero-height bars rather than gaps.
            val precipitation1hEntries = if(weatherHistory.any{ it.precipitation1H != null}) weatherHistory.map {
                BarEntry(TimeUnit.MILLISECONDS.toSeconds(it.timestamp.time - referenceTimestamp).toFloat(), it.precipitation1H ?: 0f)
            }.apply{ scalePrecipitationAxes(this) } else null
            val humidityEntries = weatherHistory.map {
                Entry(TimeUnit.MILLISECONDS.toSeconds(it.timestamp.time - referenceTimestamp).toFloat(), it.humidity)
            }
            val humidityDataSet = createHumidityDataSet(humidityEntries)
            val windSpeedEntries = weatherHistory.map {
                // With km/h selected, speeds are multiplied by 3.6, the factor from metres per
                // second to km/h, so the stored speeds are taken to be in m/s.
                Entry(TimeUnit.MILLISECONDS.toSeconds(it.timestamp.time - referenceTimestamp).toFloat(), if(kmhUnits) it.windSpeed * 3.6f else it.windSpeed.toFloat())
            }
            val windSpeedDataSet = createWindSpeedDataSet(windSpeedEntries)
            val precipitationAmountEntries = weatherHistory.map {
                // A missing gust becomes 0, and the 3.6 factor is applied after the null check, so
                // missing gusts stay at 0 in either unit.
                BarEntry(TimeUnit.MILLISECONDS.toSeconds(it.timestamp.time - referenceTimestamp).toFloat(), (it.windGust?.toFloat() ?: 0f) * if (kmhUnits) 3.6f else 1f)
            }
            // The scaling uses both the speed and the gust entries, so the axis covers whichever
            // of the two is higher.
            val precipitationAmountBars = createPrecipitationAmountBars(precipitationAmountEntries).apply { scaleWindAxes(windSpeedEntries, precipitationAmountEntries, kmhUnits) }

            // Only the first entry's pressure decides whether the chart is shown. Later entries
            // without a pressure are left out of the pressure line.
            if (weatherHistory.firstOrNull()?.pressure != null)
            {
                // mapNotNull drops samples without a pressure, and the axis range is scaled from
                // the readings that remain.
                val pressureEntries = weatherHistory.mapNotNull {
                    it.pressure?.let { pressure -> Entry(TimeUnit.MILLISECONDS.toSeconds(it.timestamp.time - referenceTimestamp).toFloat(), pressure) }
                }.apply { scalePressureAxes(this) }

                val pressureDataSet = createPressureDataSet(pressureEntries)
                val lineData3 = LineData()
                lineData3.addDataSet(pressureDataSet)
                val combinedData3 = CombinedData()
                combinedData3.setData(lineData3)
                chartPressure.data = combinedData3
                chartPressure.visibility = View.VISIBLE
                chartPressureTitle.visibility = View.VISIBLE
            }
            else
            {
                chartPressure.visibility = View.GONE
                chartPressureTitle.visibility = View.GONE
            }

            val lineData1 = LineData()
            lineData1.addDataSet(temperatureDataSet)
            val combinedData1 = CombinedData()
            combinedData1.setData(lineData1)
            chartTemperature.data = combinedData1

            if (precipitation1hEntries != null)
            {
                val combinedData2 = CombinedData()
                combinedData2.setData(createPrecipitationBars(precipitation1hEntries))
                chartPrecipitation.data = combinedData2
                chartPrecipitation.visibility = View.VISIBLE
                chartPrecipitationTitle.visibility = View.VISIBLE
            }
            else
            {
                chartPrecipitation.visibility = View.GONE
                chartPrecipitationTitle.visibility = View.GONE
            }

            val lineData4 = LineData()
            lineData4.addDataSet(humidityDataSet)
            val combinedData4 = CombinedData()
            combinedData4.setData(lineData4)
            chartHumidity.data = combinedData4

            val lineData5 = LineData()
            lineData5.addDataSet(windSpeedDataSet)
            val combinedData5 = CombinedData()
            combinedData5.setData(lineData5)
            // The line data and the bar data go into the same combined object, so the wind chart
            // draws both the speed line and the gust bars.
            combinedData5.setData(precipitationAmountBars)
            chartWind.data = combinedData5

            // Redraws every chart, including any that were hidden above, so each one shows its new
            // data.
            charts.forEach { chart -> chart.invalidate() }
        } catch (e: Exception){
            // Only the message text is logged; the stack trace is not recorded.
            Logger.error("Failed to show calbevex data " + e.message)
        }
    }
}
