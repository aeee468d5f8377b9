/*
 * Shows one forecast section either as a set of interactive charts or as a zoomable bitmap, and
 * picks between them for each request it receives. onViewCreated binds every view, builds the
 * chart controller and the encoder, and throws if the "sectionName" argument is missing.
 * onActivityCreated runs after that and observes the activity-scoped view model: load states drive
 * the progress bar, and each request is encoded on the IO dispatcher and applied to views on the
 * main dispatcher. A fragment-scoped location view model owns the selected forecast step. Selector
 * picks and refresh taps go to it, and its trigger highlights a chart point, fills the detail
 * panel and syncs the selector. onDestroyView detaches the image view, clears chart gesture
 * listeners, replaces the chart job pools and drops chart references.
 */
package app.calbevex

import app.chart.DateTimeAxisFormatter
import app.chart.CalbevexChartsController
import app.chart.CalbevexPointDetails
import app.config.AppUtils
import app.config.BitmapUtils
import app.config.DateTimeUtils
import app.consent.mode.WindHelper
import app.format.formatDecimal
import app.widget.viewmodel.LocationViewModel
import app.widget.viewmodel.CalbevexViewModel
import app.widget.viewmodel.WeatherViewModel
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.jobs.MoveViewJob
import com.github.mikephil.charting.jobs.ZoomJob
import com.github.mikephil.charting.utils.ObjectPool
import eu.lansario.weather.R
import eu.lansario.weather.ui.view.CalbevexStepSelector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date
import kotlin.math.roundToInt
import weather.chart.CalbevexEncoder
import weather.chart.CalbevexImage
import weather.chart.CalbevexType

/**
 * Every view reference is nullable and is filled in onViewCreated. The `!!` uses below therefore
 * assume the view exists, between onViewCreated and onDestroyView.
 */
class CalbevexFragment2 : WeatherBaseFragment() {

    /**
     * Set from the "sectionName" argument in onViewCreated, which throws if it stays null. Later
     * `sectionName!!` calls rely on that check having run first.
     */
    private var sectionName: String? = null
    /**
     * Created at the end of onViewCreated and used from the IO coroutine in the request observer
     * to turn a request source into chart data or a bitmap.
     */
    private lateinit var calbevexEncoder: CalbevexEncoder

    private var rootLayout: ConstraintLayout? = null
    private var imageView: SubsamplingScaleImageView? = null
    private var progressBar: ProgressBar? = null
    private var updatedText: TextView? = null
    private var messageText: TextView? = null
    private var lastUpdatedText: TextView? = null
    private var contentLayout: RelativeLayout? = null

    private var temperatureChart: CombinedChart? = null
    private var precipitationChart: CombinedChart? = null
    private var windChart: CombinedChart? = null
    private var pressureChart: CombinedChart? = null
    private lateinit var dateCalbevexFormatter: DateTimeAxisFormatter
    private lateinit var charts: List<CombinedChart>
    /**
     * Owns the four CombinedCharts and the point data behind them. It is nulled in onDestroyView,
     * so every use reads it into a local and checks for null first.
     */
    private var calbevexController: CalbevexChartsController? = null
    private var temperatureLegendText: TextView? = null
    private var temperatureSecondaryLegendText: TextView? = null
    private var precipitationLegendText: TextView? = null
    private var windLegendText: TextView? = null
    private var pressureLegendText: TextView? = null
    private var pressureSecondaryLegendText: TextView? = null

    private var stepSelector: CalbevexStepSelector? = null
    private var selectorContainer: View? = null

    private var currentConditionsLayout: ConstraintLayout? = null
    private var dateText: TextView? = null
    private var temperatureText: TextView? = null
    private var precipitationSumText: TextView? = null
    private var precipitationAmountText: TextView? = null
    private var windText: TextView? = null
    private var detailsLayout: ConstraintLayout? = null
    private var cloudCoverTotalText: TextView? = null
    private var lowCloudText: TextView? = null
    private var midCloudText: TextView? = null
    private var highCloudText: TextView? = null
    private var pressureText: TextView? = null
    private var windLayout: ConstraintLayout? = null
    private var windSpeedText: TextView? = null
    private var windGustText: TextView? = null
    private var selectorIcon: ImageView? = null
    private var selectorIconRight: ImageView? = null

    /**
     * Both activity-scoped view models are shared with the host activity. The location view model
     * below is scoped to this fragment alone, so its step state is reset whenever the fragment is
     * recreated.
     */
    private val calbevexViewModel: CalbevexViewModel by activityViewModels()
    private val weatherViewModel: WeatherViewModel by activityViewModels()
    private val locationViewModel: LocationViewModel by viewModels()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dark-mode flag is passed on each activity creation, so the calbevex reflects the
        // current theme.
        calbevexViewModel.refresh(AppUtils.isDarkMode(requireContext()))

        // Set up observers
        calbevexViewModel.getCalbevexSeries(sectionName!!).observe(viewLifecycleOwner) { status ->
            if (status != null) {
                // State 0 starts a load, with the bar reset to indeterminate and the content
                // hidden. State 1 switches to determinate progress. State 2 shows the content
                // again. Any other value leaves the views unchanged.
                when (status.getState()) {
                    0 -> {
                        resetProgressBar()
                        setLoadingState(true)
                    }
                    1 -> setProgress(status.getProgress())
                    2 -> setLoadingState(false)
                }
            }
        }

        // Observe calbevex updates
        calbevexViewModel.getCalbevex(sectionName!!).observe(viewLifecycleOwner) { request ->
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                // Encoding runs off the main thread. Every view access below is wrapped in
                // withContext(Dispatchers.Main), because the views may only be touched from the UI
                // thread.
                withContext(Dispatchers.IO) {
                    // A request whose source has no type is dropped without changing the views.
                    if (request != null && request.getSource().getType() != null) {
                        val type = CalbevexType.fromValue(request.getSource().getType()!!)
                        // Only an interactive request for one of these two types is rendered as
                        // charts. Every other case, including interactive requests for other
                        // types, goes to the bitmap path.
                        if (request.isInteractive() &&
                            (type == CalbevexType.CALBEVEX_ALADIN_3_DAYS || type == CalbevexType.CALBEVEX_ECMWF_10_DAYS)
                        ) {
                            val calbevex = calbevexEncoder.createChartCalbevex(request.getSource())
                            // When the encoder returns null, nothing is shown and the previous
                            // content stays visible.
                            if (calbevex != null) {
                                withContext(Dispatchers.Main) {
                                    setLastUpdated(calbevex.getLastUpdated())
                                    updateCalbevex(
                                        calbevex,
                                        request.isTemperatureVisible(),
                                        request.isPrecipitationVisible(),
                                        request.isWindVisible(),
                                        request.isPressureVisible()
                                    )
                                }
                            }
                        } else {
                            val calbevex = calbevexEncoder.createImageCalbevex(
                                request.getSource(),
                                request.getImageWidth(),
                                request.getImageHeight(),
                                request.getImageStyle()
                            )
                            if (calbevex != null) {
                                withContext(Dispatchers.Main) {
                                    setLastUpdated(calbevex.getLastUpdated())
                                    setUpdatedTime(calbevex.getDate())
                                    imageView!!.setImage(ImageSource.bitmap(calbevex.getBitmap()))
                                    // The SCALE_TYPE_START minimum scale is used only when the
                                    // bitmap is relatively narrower than the view. For example, a
                                    // 1000×500 bitmap has ratio 2.0, and in a 1080×400 view (ratio
                                    // 2.7) it switches to SCALE_TYPE_START. In a 1080×600 view
                                    // (ratio 1.8) it keeps the current minimum scale type.
                                    val imageRatio = calbevex.getBitmap().width.toFloat() / calbevex.getBitmap().height
                                    val viewWidth = imageView!!.width.toFloat()
                                    if (imageRatio < viewWidth / imageView!!.height) {
                                        imageView!!.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START)
                                    }
                                    // The outdated-data message is shown only when the bitmap
                                    // reports that it is not up to date.
                                    setMessageHidden(calbevex.isUpToDate())
                                    imageView!!.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }

        // Shows or hides the whole step detail panel. The value is unwrapped with `!!`, so a null
        // posted here would throw.
        locationViewModel.getLocationLiveData().observe(viewLifecycleOwner) { show ->
            showForecastStepDetails(show!!)
        }

        // Step handling: null clears the highlight and hides the selector. -1 selects the step
        // nearest to now, or step 0 if none matches. Any other value selects that index. Non-null
        // steps are ignored until the controller reports loaded data, and nothing happens while
        // the controller is null.
        locationViewModel.getRefreshTriggerLive().observe(viewLifecycleOwner) { step ->
            val controller = calbevexController
            if (controller != null) {
                if (step != null) {
                    if (controller.isDataLoaded()) {
                        if (step == -1) {
                            // Select the step closest to the current time, or the first one
                            val currentStep = controller.findIndexForTime(System.currentTimeMillis())
                            if (currentStep != null) {
                                controller.highlightForIndex(currentStep)
                                // The chart highlight, the detail panel and the selector are all
                                // updated from the same index so they stay in agreement.
                                showForecastStep(controller.getPointDetails(currentStep), calbevexViewModel.useAlternativeWindUnit())
                                stepSelector!!.setSelected(currentStep)
                                setStepSelectorVisible(true)
                            } else {
                                controller.highlightForIndex(0)
                                showForecastStep(controller.getPointDetails(0), calbevexViewModel.useAlternativeWindUnit())
                                stepSelector!!.setSelected(0)
                                setStepSelectorVisible(true)
                            }
                        } else {
                            controller.highlightForIndex(step)
                            showForecastStep(controller.getPointDetails(step), calbevexViewModel.useAlternativeWindUnit())
                            stepSelector!!.setSelected(step)
                            setStepSelectorVisible(true)
                        }
                    }
                } else {
                    // Passing null to highlightForIndex removes the chart highlight. Selecting -1
                    // clears the selector's choice.
                    controller.highlightForIndex(null)
                    stepSelector!!.setSelected(-1)
                    setStepSelectorVisible(false)
                }
            }
        }
    }

    /**
     * Applies chart data to the controller and rebuilds the legends to match. It then sizes the
     * step selector, hides the bitmap view and asks the location view model to refresh. It does
     * nothing if the controller has already been released.
     */
    private fun updateCalbevex(
        calbevex: CalbevexImage,
        isTemperatureChartVisible: Boolean,
        isPrecipitationChartVisible: Boolean,
        isWindChartVisible: Boolean,
        isPressureChartVisible: Boolean
    )
    {
        val controller = calbevexController
        if (controller != null) {
            // The visibility flags are passed to showCalbevexData positionally, in the order
            // temperature, wind, precipitation, pressure, which differs from this method's own
            // parameter order.
            controller.showCalbevexData(
                calbevex,
                isTemperatureChartVisible,
                isWindChartVisible,
                isPrecipitationChartVisible,
                isPressureChartVisible
            )

            // The legend flags come from different sources. The min-temperature entry depends on
            // controller.hasPrecipitation(). The snow, sleet and freezing entries need the
            // three-day data together with the wind flag. The cloud-cover label choice follows the
            // temperature flag, the wind legend follows the precipitation flag, and the ceiling
            // legend follows the pressure flag.
            updateLegends(
                isTemperatureSeparated    = controller.hasPrecipitation(),
                isPrecipitationDetailed   = controller.isAladinThreeDays() && isWindChartVisible,
                isCloudCoverVisible       = isTemperatureChartVisible,
                isWindDetailed            = isPrecipitationChartVisible,
                isCeilingVisible          = isPressureChartVisible
            )
            // This can only turn the cloud layer rows on. For other data, setCloudRowsVisible
            // leaves them in whatever state they already had.
            setCloudRowsVisible(controller.isAladinThreeDays())

            // The selector's step count must match the controller's point count. The indexes it
            // reports back through selectStep are used directly with getPointDetails and
            // highlightForIndex.
            stepSelector!!.setStepsCount(controller.getPointCount())
            controller.setVisibleCharts(true)
            imageView!!.visibility = View.GONE
            setUpdatedTime(calbevex.getDate())
            locationViewModel.refresh()
        }
    }

    /**
     * Fills the step detail panel from one point. The wind arrow bitmap is loaded and rotated on
     * every call, so each step selection decodes a new bitmap.
     */
    private fun showForecastStep(details: CalbevexPointDetails, alternativeWindUnit: Boolean) {
        dateText!!.text = AppUtils.formatDateTime(Date(details.time))
        temperatureText!!.text = formatDecimal(details.getDisplayTemperature(), 1) + " °C"
        precipitationSumText!!.text = formatDecimal(details.precipitation, 1) + " mm"
        // The amount text is hidden when the amount is zero or negative, but it is still assigned
        // below, so it shows the latest value once it becomes visible.
        precipitationAmountText!!.visibility = if (details.precipitationAmount > 0.0f) View.VISIBLE else View.GONE
        precipitationAmountText!!.text = formatDecimal(details.precipitationAmount, 1) + " mm"
        windText!!.text = formatDecimal(details.windSpeed, 1) + " " + getString(R.string.windDirection)
        // Padding right-aligns the numbers. A total of 7 becomes "  7 %" (width 3), and a layer
        // value of 7 becomes " 7 %" (width 2). Values already wider than the pad width are left
        // unchanged.
        cloudCoverTotalText!!.text = details.getDisplayCloudCoverTotal().roundToInt().toString().padStart(3) + " %"
        lowCloudText!!.text = details.getDisplayCloudCoverLow().roundToInt().toString().padStart(2) + " %"
        midCloudText!!.text = details.getDisplayCloudCoverMid().roundToInt().toString().padStart(2) + " %"
        highCloudText!!.text = details.getDisplayCloudCoverHigh().roundToInt().toString().padStart(2) + " %"
        pressureText!!.text = formatDecimal(details.pressure, 1) + " hPa"

        // Speed and gust go through WindHelper with the alternative-unit flag the caller read from
        // the view model. The windText line above instead appends a fixed unit string.
        windSpeedText!!.text = WindHelper.formatSpeed(details.getDisplayWindSpeed(), alternativeWindUnit)
        windGustText!!.text = WindHelper.formatSpeed(details.getDisplayWindGust(), alternativeWindUnit)

        val windDrawable = BitmapUtils.loadDrawableBitmap(requireContext(), R.drawable.ic_arrow)
        // The arrow is rotated by 180 minus the point's direction. A direction of 90 gives 90, and
        // 270 gives -90.
        val rotatedWindDrawable = BitmapUtils.rotate(windDrawable!!, 180 - details.windDirection)
        selectorIcon!!.setImageBitmap(rotatedWindDrawable)
    }

    /**
     * When not hidden, the message is rebuilt every time, with the update interval formatted into
     * the string resource.
     */
    private fun setMessageHidden(hidden: Boolean) {
        if (hidden) {
            messageText!!.visibility = View.GONE
        } else {
            messageText!!.visibility = View.VISIBLE

            val spannable = SpannableStringBuilder(
                getString(R.string.newCalbevexData, DateTimeUtils.formatDuration(requireContext(), CalbevexImage.UPDATE_INTERVAL_MILLIS))
            )

            // The bold span covers from offset 4 to the end of the text. setSpan throws if the
            // formatted text is shorter than 4 characters.
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                4,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            messageText!!.text = spannable
        }
    }

    // Replaces the chart library's static job pools with new ones
    private fun resetChartJobPools() {
        // Replaces two private static fields of the chart library's job classes, found by the
        // exact name "pool", with fresh pools of capacity 2. The reflection lookup throws if
        // a field by that name is absent, so these names must match the library build in use.
        val moveJobPool = MoveViewJob::class.java.getDeclaredField("pool")
        // The fields are private, so set() would fail with IllegalAccessException unless
        // accessibility is enabled first.
        moveJobPool.isAccessible = true
        // The first argument to set() is null because the field is static and has no receiving
        // instance. The second argument gives ObjectPool a capacity of 2 and the template instance
        // it uses to fill the pool.
        moveJobPool.set(null, ObjectPool.create(2, MoveViewJob(null, 0.0f, 0.0f, null, null)))
        val zoomJobPool = ZoomJob::class.java.getDeclaredField("pool")
        zoomJobPool.isAccessible = true
        zoomJobPool.set(null, ObjectPool.create(2, ZoomJob(null, 0.0f, 0.0f, 0.0f, 0.0f, null, null, null)))
    }

    /**
     * The bar starts indeterminate, with max 100 and progress 0, until state 1 messages report
     * actual progress against that 0–100 range.
     */
    private fun resetProgressBar() {
        progressBar!!.isIndeterminate = true
        progressBar!!.max = 100
        progressBar!!.progress = 0
    }

    /**
     * Reported values are applied as they arrive, against the max of 100 set in resetProgressBar.
     * Values outside 0–100 are left to ProgressBar to handle.
     */
    private fun setProgress(progress: Int) {
        progressBar!!.isIndeterminate = false
        progressBar!!.progress = progress
    }

    /**
     * Content and progress bar are always shown in opposite states, so exactly one of them is
     * visible after each call.
     */
    private fun setLoadingState(isLoading: Boolean) {
        contentLayout!!.visibility = if (isLoading) View.GONE else View.VISIBLE
        progressBar!!.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * The four groups that make up the step details are toggled together, so the panel never shows
     * only part of itself.
     */
    private fun showForecastStepDetails(show: Boolean) {
        currentConditionsLayout!!.visibility = if (show) View.VISIBLE else View.GONE
        detailsLayout!!.visibility = if (show) View.VISIBLE else View.GONE
        pressureText!!.visibility = if (show) View.VISIBLE else View.GONE
        windLayout!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Calling this with false has no effect. The rows stay visible once they have been shown for
     * any data set.
     */
    private fun setCloudRowsVisible(show: Boolean) {
        if (show) {
            highCloudText!!.visibility = View.VISIBLE
            midCloudText!!.visibility = View.VISIBLE
            lowCloudText!!.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds all four chart legends. The wind legend is built only when its flag is set and is
     * hidden otherwise. The precipitation, temperature and pressure legends are always shown, and
     * their flags only change their content.
     */
    private fun updateLegends(
        isTemperatureSeparated: Boolean,
        isPrecipitationDetailed: Boolean,
        isCloudCoverVisible: Boolean,
        isWindDetailed: Boolean,
        isCeilingVisible: Boolean
    ) {
        setTemperatureLegend(isTemperatureSeparated = isTemperatureSeparated)
        setPrecipitationLegend(isPrecipitationDetailed = isPrecipitationDetailed)
        if (isWindDetailed) {
            setWindLegend()
        } else {
            windLegendText!!.visibility = View.GONE
        }
        setPressureLegend(
            isCloudCoverVisible = isCloudCoverVisible,
            isCeilingVisible = isCeilingVisible
        )
    }

    /**
     * Each legend entry is a "⬤" followed by its label. The color span covers only index 0..1, so
     * only the dot is colored and the label keeps the view's text color.
     */
    private fun setPrecipitationLegend(isPrecipitationDetailed: Boolean) {
        val colorRain = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_precipitation_rain))
        val colorSnow = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_precipitation_snow))
        val colorSleet = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_precipitation_sleet))
        val colorFreezing = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_precipitation_freezing))

        val builder = SpannableStringBuilder()

        val rainText = SpannableString("⬤ " + getString(R.string.precipitationRainLegend) + " ")
        rainText.setSpan(colorRain, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builder.append(rainText)

        // Without the detailed flag, only the rain entry is shown. With it, snow, sleet and
        // freezing entries follow in that order. The last entry has no trailing space.
        if (isPrecipitationDetailed) {
            val snowText = SpannableString("⬤ " + getString(R.string.precipitationSnowLegend) + " ")
            snowText.setSpan(colorSnow, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.append(snowText)

            val sleetText = SpannableString("⬤ " + getString(R.string.precipitationSleetLegend) + " ")
            sleetText.setSpan(colorSleet, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.append(sleetText)

            val freezingText = SpannableString("⬤ " + getString(R.string.precipitationFreezingLegend))
            freezingText.setSpan(colorFreezing, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            builder.append(freezingText)
        }

        precipitationLegendText!!.text = builder
        precipitationLegendText!!.visibility = View.VISIBLE
    }


    /**
     * Builds a single colored-dot entry and always makes the wind legend visible. The caller
     * decides whether to call this or hide the view.
     */
    private fun setWindLegend() {
        val color = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_wind_speed_text))

        val builderSpeed = SpannableStringBuilder()
        val speed = SpannableString("⬤ " + getString(R.string.windLegend))
        speed.setSpan(color, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builderSpeed.append(speed)
        windLegendText!!.text = builderSpeed
        windLegendText!!.visibility = View.VISIBLE
    }

    /**
     * Builds two legend lines. The primary line uses the max-temperature color and the secondary
     * line uses the average color. The min entry is added to the secondary line, after a two-space
     * gap, only when the separated flag is set.
     */
    private fun setTemperatureLegend(isTemperatureSeparated: Boolean) {
        val color = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_temperature_max))
        val colorMax = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_temperature_avg))
        val colorMin = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_temperature_min))

        val builderSpeed = SpannableStringBuilder()
        val speed = SpannableString("⬤ " + getString(R.string.temperatureLegend))
        speed.setSpan(color, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builderSpeed.append(speed)

        val builderGust = SpannableStringBuilder()
        val avg = SpannableString("⬤ " + getString(R.string.temperatureAvgLegend))
        avg.setSpan(colorMax, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builderGust.append(avg)

        if (isTemperatureSeparated) {
            builderGust.append("  ")
            val min = SpannableString("⬤ " + getString(R.string.temperatureMinLegend))
            min.setSpan(colorMin, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            builderGust.append(min)
        }

        temperatureLegendText!!.text = builderSpeed
        temperatureLegendText!!.visibility = View.VISIBLE
        temperatureSecondaryLegendText!!.text = builderGust
        temperatureSecondaryLegendText!!.visibility = View.VISIBLE
    }

    /**
     * The primary pressure line is always shown. It combines the pressure label with one of two
     * cloud-cover labels and adds a cloud-cover dot entry. The ceiling line is built every time
     * but is shown only when isCeilingVisible is true.
     */
    private fun setPressureLegend(isCloudCoverVisible: Boolean, isCeilingVisible: Boolean) {
        val colorPressure = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_pressure_line))
        val colorCloudCover = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_temperature_avg))
        val colorCeiling = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.calbevex_cloud_ceiling))

        val builderPressure = SpannableStringBuilder()
        // The cloud-cover flag only picks which string resource follows the pressure label. It
        // does not hide anything.
        val cloudTextRaw = if (isCloudCoverVisible) R.string.cloudCoverTotal else R.string.cloudCoverTotalAlternative
        val cloudText = SpannableString("⬤ ${getString(R.string.pressureLegend)} ${getString(cloudTextRaw)}")
        cloudText.setSpan(colorPressure, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builderPressure.append(cloudText)
        builderPressure.append("  ")
        val cloudCoverLegend = SpannableString("⬤ " + getString(R.string.cloudCoverLegend))
        cloudCoverLegend.setSpan(colorCloudCover, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builderPressure.append(cloudCoverLegend)

        val builderCloud = SpannableStringBuilder()
        val ceilingText = SpannableString("⬤ " + getString(R.string.cloudCeilingLegend))
        ceilingText.setSpan(colorCeiling, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        builderCloud.append(ceilingText)

        pressureLegendText!!.text = builderPressure
        pressureLegendText!!.visibility = View.VISIBLE

        if (isCeilingVisible) {
            pressureSecondaryLegendText!!.text = builderCloud
            pressureSecondaryLegendText!!.visibility = View.VISIBLE
        } else {
            pressureSecondaryLegendText!!.visibility = View.GONE
        }
    }

    /**
     * The state is flipped only from the opposite state. A selector left INVISIBLE is changed by
     * neither branch, and the right-hand icon always follows the selector.
     */
    private fun setStepSelectorVisible(show: Boolean) {
        if (show) {
            if (stepSelector!!.visibility == View.GONE) {
                stepSelector!!.visibility = View.VISIBLE
                selectorIconRight!!.visibility = View.VISIBLE
            }
        } else {
            if (stepSelector!!.visibility == View.VISIBLE) {
                stepSelector!!.visibility = View.GONE
                selectorIconRight!!.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the data's own date relative to now, while setLastUpdated shows only a time of day.
     * Both are set when bitmap content arrives, but only this one is set when chart content
     * arrives.
     */
    private fun setUpdatedTime(updatedTime: Date) {
        updatedText!!.text = AppUtils.formatRelativeDate(requireActivity(), updatedTime)
    }

    private fun setLastUpdated(lastUpdatedTime: Date) {
        lastUpdatedText!!.text = AppUtils.formatTimeOfDay(lastUpdatedTime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument is read only if the key exists, so a missing key and a null string value
        // both end in the exception below.
        if (arguments != null && requireArguments().containsKey("sectionName")) {
            sectionName = requireArguments().getString("sectionName")
        }
        if (sectionName == null) {
            throw IllegalArgumentException("Must provide sectionName")
        }

        rootLayout = view.findViewById(R.id.root_layout)
        imageView = view.findViewById(R.id.image_view)
        progressBar = view.findViewById(R.id.progress_bar)
        updatedText = view.findViewById(R.id.text_updated)
        messageText = view.findViewById(R.id.text_message)
        contentLayout = view.findViewById(R.id.last_updated_layout)
        temperatureChart = view.findViewById(R.id.temperature_chart)
        precipitationChart = view.findViewById(R.id.precipitation_chart)
        windChart  = view.findViewById(R.id.wind_chart)
        pressureChart = view.findViewById(R.id.pressure_chart)
        // The axis formatter is built with the temperature chart's viewport handler, so its output
        // depends on that chart's viewport.
        dateCalbevexFormatter = DateTimeAxisFormatter(requireContext(), temperatureChart!!.viewPortHandler)
        // The chart order here is temperature, precipitation, pressure, wind. The first callback
        // forwards highlight changes to the weather view model. The second clears the selected
        // step in the location view model.
        calbevexController = CalbevexChartsController(
            requireContext(),
            temperatureChart!!,
            precipitationChart!!,
            pressureChart!!,
            windChart!!,
            dateCalbevexFormatter,
            { weatherViewModel.setHighlight(it) },
            { locationViewModel.clearSelectedStep() }
        )
        charts = listOf(temperatureChart!!, precipitationChart!!, pressureChart!!, windChart!!)
        temperatureLegendText = view.findViewById(R.id.temperatureLegendText)
        temperatureSecondaryLegendText = view.findViewById(R.id.temperatureSecondaryLegendText)
        precipitationLegendText = view.findViewById(R.id.precipitationLegendText)
        windLegendText = view.findViewById(R.id.windLegendText)
        pressureLegendText = view.findViewById(R.id.pressureLegendText)
        pressureSecondaryLegendText = view.findViewById(R.id.pressureSecondaryLegendText)

        stepSelector = view.findViewById(R.id.step_selector)
        selectorContainer = view.findViewById(R.id.step_selector_layout)
        currentConditionsLayout = view.findViewById(R.id.current_conditions)
        dateText = view.findViewById(R.id.date)
        temperatureText = view.findViewById(R.id.temperature)
        precipitationSumText = view.findViewById(R.id.precipitation_sum)
        precipitationAmountText = view.findViewById(R.id.precipitation_amount)
        windText = view.findViewById(R.id.wind)
        detailsLayout = view.findViewById(R.id.details_layout)
        cloudCoverTotalText = view.findViewById(R.id.cloud_cover_total)
        lowCloudText = view.findViewById(R.id.cloud_cover_low)
        midCloudText = view.findViewById(R.id.cloud_cover_mid)
        highCloudText = view.findViewById(R.id.cloud_cover_high)
        pressureText = view.findViewById(R.id.pressure)
        windLayout = view.findViewById(R.id.wind_layout)
        windSpeedText = view.findViewById(R.id.wind_speed)
        windGustText = view.findViewById(R.id.wind_gust)
        selectorIcon = view.findViewById(R.id.selector_icon)
        selectorIconRight = view.findViewById(R.id.selector_icon_right)
        lastUpdatedText = view.findViewById(R.id.text_last_updated)

        // A step picked in the selector goes only to the location view model. The chart and detail
        // panel update later, when its refresh trigger reports the index back.
        stepSelector!!.setOnItemSelectedListener(object : CalbevexStepSelector.OnStepSelectedListener {
            override fun onStepSelected(index: Int) {
                locationViewModel.selectStep(index)
            }
        })

        // Tapping the right icon asks the location view model to refresh. That icon is visible
        // only while the step selector is shown.
        selectorIconRight!!.setOnClickListener {
            locationViewModel.refresh()
        }

        calbevexEncoder = CalbevexEncoder(requireContext())
        // The image view allows up to 6× zoom, and a double tap zooms to 4×.
        imageView!!.maxScale = 6.0f
        imageView!!.setDoubleTapZoomScale(4.0f)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so its root is not attached here and its
        // layout_* attributes are not resolved against a container.
        return inflater.inflate(R.layout.fragment_calbevex, null)
    }

    /**
     * The image view is removed from its parent before the reference is dropped. Gesture listeners
     * are cleared while the controller still exists, because after it is nulled they can no longer
     * be reached. Then the chart job pools are replaced and the chart references are released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rootLayout!!.removeView(imageView)
        imageView = null
        calbevexController?.clearGestureListeners()
        resetChartJobPools()
        calbevexController = null
        temperatureChart = null
        precipitationChart = null
        windChart = null
        pressureChart = null
    }

    companion object
}
