package app.config

import eu.lansario.weather.R

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.net.TrafficStats
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import kotlin.math.log10
import kotlin.math.pow

/**
 * Вспомогательные функции приложения.
 */
object AppUtils {

    /**
     * Возвращает текущую версию приложения.
     */
    fun getVersionName(): String {
        return "1.0.7"
    }

    /**
     * Возвращает числовое значение версии приложения.
     */
    fun getVersionCode(): Int {
        return 10007
    }

    /**
     * Показывает пользователю сообщение с обоснованием необходимости разрешения на считывание
     * данных местоположения, иначе сразу выполняет запрос разрешения.
     */
    fun showLocationPermissionRationale(fragment: Fragment, coordinatorLayout: CoordinatorLayout, requestLauncher: ActivityResultLauncher<String>) {
        // This is false both before the first request and after the user chose not to be asked
        // again, so both cases launch the request directly.
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(coordinatorLayout, R.string.permissions_location_description,
                    BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction(R.string.permission) {
                        // The action can be tapped long after show(), so the request is launched
                        // only while the fragment is still added.
                        if (fragment.isAdded) requestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    .show()
        } else {
            requestLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Возвращает отформатированные данные версии приложения.
     */
    fun getAppVersionLabel(context: Context): String {
        return String.format(context.getString(R.string.version_code), getVersionName())
    }

    /**
     * Скрывает виртуальную клавиатуру.
     */
    fun hideKeyboard(context: Context?, view: View) {
        if (context != null) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // A null context makes this a no-op.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Возвращает основной цвет шрифтов текущей темы.
     */
    fun getPrimaryTextColor(context: Context): Int {
        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
        val arr = context.obtainStyledAttributes(
                typedValue.data, intArrayOf(android.R.attr.textColorPrimary))
        // A missing color yields -1, which is opaque white. The value is read before recycle()
        // because the array must not be used after it.
        val primaryColor = arr.getColor(0, -1)
        arr.recycle()
        return primaryColor
    }

    /**
     * Возвращает дополнительный цвет шрифтов текущей темы.
     */
    fun getSecondaryTextColor(context: Context): Int {
        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true)
        val arr = context.obtainStyledAttributes(
                typedValue.data, intArrayOf(android.R.attr.textColorSecondary))
        val secondaryColor = arr.getColor(0, -1)
        arr.recycle()
        return secondaryColor
    }

    /**
     * Переводит в пиксели значение, указанное в "dp".
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        // The result is truncated. For example, 10 dp at density 2.75 gives 27 px.
        return (dp * displayMetrics.density).toInt()
    }

    /**
     * Возвращает "true", если текущая ориентация — ландшафтная.
     */
    fun Resources.isLandscape(): Boolean {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Возвращает "true", если темная тема включена, иначе — "false".
     */
    fun isDarkMode(context: Context): Boolean {
        // Only UI_MODE_NIGHT_YES counts as dark. Undefined or unknown modes give false.
        val currentNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        var darkModeEnabled = false
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {}
            Configuration.UI_MODE_NIGHT_YES -> darkModeEnabled = true
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {}
            else -> {}
        }
        return darkModeEnabled
    }

    /**
     * Возвращает размер полученного трафика.
     */
    fun getReceivedBytes(): Long {
        val uid = Process.myUid()
        return TrafficStats.getUidRxBytes(uid)
    }

    /**
     * Возвращает размер отправленного трафика.
     */
    fun getSentBytes(): Long {
        val uid = Process.myUid()
        return TrafficStats.getUidTxBytes(uid)
    }

    /**
     * Возвращает отформатированную строку размера в байтах.
     */
    fun formatFileSize(value: Long): String {
        // Zero and negative values, including the -1 that TrafficStats returns when unsupported,
        // print "0" with no unit.
        if (value <= 0) return "0"
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // digitGroups is the whole part of log base 1024. For example, 1536 gives about 1.06, so
        // 1, and prints "1.5 kB". units covers groups 0 to 4 only, so value has to stay below
        // 1024^5.
        val digitGroups = (log10(value.toDouble()) / log10(1024.0)).toInt()
        // Grouping and decimal marks follow the default locale, with at most one fractional digit.
        return DecimalFormat("#,##0.#")
                .format(value / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Возвращает отладочную информацию приложения.
     */
    fun buildDebugInfo(context: Context): String {
        val resources = context.resources
        return resources.getString(R.string.debug) + " " + getAppVersionLabel(context) +
                "\nSDK: " + Build.VERSION.SDK_INT +
                "\nPACKAGE: " + context.packageName +
                "\nMODEL: " + Build.MODEL + "\n"
    }

    /**
     * Возвращает "true", если включена оптимизация батареи, иначе — "false".
     */
    fun isBatteryOptimizationActive(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // True when the app is not on the battery-optimization exemption list.
        return !powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Показывает пользователю сообщение с обоснованием необходимости разрешения на уведомления,
     * иначе сразу выполняет запрос разрешения.
     */
    fun showNotificationPermissionRationale(fragment: Fragment, coordinatorLayout: View, requestLauncher: ActivityResultLauncher<String>) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            // Snackbar.make walks up from this view to find a suitable parent, so any view in the
            // hierarchy works.
            Snackbar.make(coordinatorLayout, R.string.permissions_notify_description,
                            BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction(R.string.permission) {
                        if (fragment.isAdded) requestLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                    .show()
        } else {
            requestLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * Форматирует дату в короткий вид (день и месяц).
     */
    fun formatShortDate(value: Long): String {
        // Locale.US keeps the digits ASCII whatever the device locale is. The pattern ends with a
        // dot, giving for example "05.03.".
        val sdf: DateFormat = SimpleDateFormat("dd.MM.", Locale.US)
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(Date(value))
    }

    /**
     * Возвращает название дня недели.
     */
    private fun formatWeekdayName(date: Date): String {
        // The default locale is used so the weekday name comes out in the user's language.
        val sdf: DateFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(date)
    }

    /**
     * Форматирует дату в полный вид (день, месяц и год).
     */
    private fun formatFullDate(value: Long): String {
        val sdf: DateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(Date(value))
    }

    /**
     * Форматирует значение времени в миллисекундах с учетом локального часового пояса.
     */
    fun formatTimeMillis(value: Long): String {
        val sdf: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(Date(value))
    }

    /**
     * Форматирует значение времени часов и минут.
     */
    fun formatTimeOfDay(date: Date): String {
        // No zone is set, so SimpleDateFormat uses the default zone, the same as formatTimeMillis.
        return SimpleDateFormat("HH:mm", Locale.US).format(date)
    }

    /**
     * Форматирует значение времени часов и минут с учетом координированного часового пояса.
     */
    fun formatTimeUtc(date: Date): String {
        val sdf: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
        // The same instant can print a different hour here than in formatTimeOfDay.
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(date)
    }

    /**
     * Форматирует сокращенное значение дня, месяца, часов и минут.
     */
    fun formatDayMonthTime(date: Date): String {
        return SimpleDateFormat("dd.MM. HH:mm", Locale.US).format(date)
    }

    /**
     * Возвращает приведенные к читаемому виду дату и время.
     */
    fun formatDateTime(date: Date): String {
        val sdf: DateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US)
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(date)
    }

    /**
     * Возвращает текстовое обозначение соответствующего дня.
     */
    fun describeDay(context: Context, date: Date): String {
        var dayText: String
        // Checks run in this order and the first match wins, so isWithinDays is only reached for
        // dates that are not today, tomorrow or yesterday.
        if (DateTimeUtils.isToday(date)) {
            dayText = context.getString(R.string.info_today)
        } else if (DateTimeUtils.isTomorrow(date)) {
            dayText = context.getString(R.string.info_tomorrow)
        } else if (DateTimeUtils.isYesterday(date)) {
            dayText = context.getString(R.string.info_yesterday)
        } else {
            if (DateTimeUtils.isWithinDays(date, 7)) {
                dayText = formatWeekdayName(date)
            } else {
                dayText = formatFullDate(date.time)
            }
        }
        return dayText
    }

    /**
     * Возвращает текстовое обозначение соответствующего дня, обработанное StringUtils.
     */
    fun describeDayPlain(context: Context, date: Date): String {
        val day: String = describeDay(context, date)
        // A null from capitalizeFirst throws NullPointerException here.
        return StringUtils.capitalizeFirst(day)!!
    }

    /**
     * Форматирует время относительно текущего дня.
     */
    fun formatRelativeTime(context: Context, timeMillis: Long): String {
        val dateTime = Date(timeMillis)
        // Only today, tomorrow and yesterday include the time. Weekday and full-date results drop
        // it, and unlike describeDayPlain the text is not capitalized.
        return if (DateTimeUtils.isToday(dateTime)) formatTimeMillis(timeMillis)
        else if (DateTimeUtils.isTomorrow(dateTime)) context.getString(R.string.info_tomorrow) + " " + formatTimeMillis(timeMillis)
        else if (DateTimeUtils.isYesterday(dateTime)) context.getString(R.string.info_yesterday) + " " + formatTimeMillis(timeMillis)
        else if (DateTimeUtils.isWithinDays(dateTime, 7)) formatWeekdayName(dateTime)
        else formatFullDate(timeMillis)
    }

    /**
     * Форматирует дату относительно текущего дня.
     */
    fun formatRelativeDate(context: Context, date: Date): String {
        return formatRelativeTime(context, date.time)
    }

    /**
     * Преобразует строку формата "dd.MM.yyyy HH:mm" в дату. Возвращает "null", если строку
     * не удалось разобрать.
     */
    fun parseDateTime(date: String): Date? {
        // SimpleDateFormat is lenient by default, so day 32 rolls into the next month instead of
        // failing. Trailing text after the minutes is ignored.
        val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US)
        val parsedDate = try {
            dateFormat.parse(date)
        } catch (e: ParseException) {
            null
        }
        return parsedDate
    }

    /**
     * Возвращает случайное число в заданном диапазоне целочисленных значений, включая границы.
     */
    fun randomInt(min: Int, max: Int): Int {
        // max - min + 1 must be positive and fit in Int, or nextInt throws. For example, min 3 and
        // max 5 gives nextInt(3), so 0..2, then 3..5.
        return Random().nextInt(max - min + 1) + min
    }

    /**
     * Преобразует строку в десятичное число. Разделителями должны быть только точка и пробел.
     * Если число некорректное, возвращает 0.0.
     */
    fun parseDecimal(input: String): Double {
        return try {
            val decimalFormat = DecimalFormat()
            val symbols = DecimalFormatSymbols()
            symbols.decimalSeparator = '.'
            // The default-locale symbols are overridden, so a comma-decimal locale does not change
            // parsing. "1 234.5" gives 1234.5.
            symbols.groupingSeparator = ' '
            decimalFormat.decimalFormatSymbols = symbols
            // parse reads the longest valid prefix, so "12abc" gives 12.0. Empty or non-numeric
            // input throws ParseException and falls back to 0.0.
            decimalFormat.parse(input)!!.toDouble()
        } catch (e: ParseException) {
            0.0
        }
    }

    /**
     * Отображает короткое уведомление в Snackbar.
     */
    fun showSnackbarMessage(coordinatorLayout: View) {
        Snackbar.make(coordinatorLayout, R.string.set_angle_message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Отображает короткое уведомление в Snackbar.
     */
    fun showSnackbarNotice(coordinatorLayout: CoordinatorLayout) {
        Snackbar.make(coordinatorLayout, R.string.set_angle_notice, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Запрашивает у пользователя разрешение на считывание точного местоположения.
     */
    fun requestLocationPermission(activity: Activity, requestCode: Int) {
        val permissionList = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // The result arrives in the activity's onRequestPermissionsResult with this requestCode.
        activity.requestPermissions(permissionList, requestCode)
    }

    /**
     * Отображает клавиатуру.
     */
    fun showKeyboard(context: Context?, view: View) {
        if (context != null) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The view should hold input focus for the keyboard to appear.
            inputMethodManager.showSoftInput(view, 0)
        }
    }
}
