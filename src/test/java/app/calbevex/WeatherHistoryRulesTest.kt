/*
 * Robolectric tests of a station's history. history writes the station list and its readings to
 * the local server, then refreshes the repository so the database knows the station, and returns a
 * new StationViewModel. load requests station 11816 and polls the status until it leaves 1. The
 * first test passes the loaded data to CalbevexCharts with five CombinedChart views and two title
 * views, and reads back the plotted entries; the second checks the status after a failed download.
 */
package app.calbevex

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.room.Room
import app.chart.CalbevexCharts
import app.chart.DateAxisFormatter
import app.forecast.CurrentWeatherRepository
import app.forecast.LocalApi
import app.forecast.await
import app.settings.SettingsStore
import app.widget.viewmodel.StationViewModel
import com.github.mikephil.charting.charts.CombinedChart
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A station's weather history: fetched through the local server and drawn as five series. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeatherHistoryRulesTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val store = SettingsStore(app)

    /**
     * Rain and pressure go out as quoted strings, or as JSON null when not given; the gust (fm) is
     * a number or null; the speed is always 5 and the humidity 70.
     */
    private fun reading(dt: Long, t: Float, rain: String?, pressure: String?, gust: Int?) = """{"station_id":"11816","dt":$dt,
        "ttt":$t,"v_smer":"S","v_rychlost":5,"zra":"0","zra_1h":${rain?.let { "\"$it\"" }},"tlak":${pressure?.let { "\"$it\"" }},
        "trb":1.0,"rh":70,"fm":$gust,"icon_id":1}"""

    private fun history(vararg readings: String): StationViewModel {
        api.write("stations.json", """[{"station_id":"11816","station_name":"Bratislava","gps_lat":48.17,"gps_lon":17.1}]""")
        api.write("observations.json", readings.joinToString(",", "[", "]"))
        // The repository refresh stores the station, so the view model can find it by id.
        runBlocking { CurrentWeatherRepository(api.service, store, db).refresh() }
        return StationViewModel(app, api.service, db, store)
    }

    private fun StationViewModel.load(): StationViewModel {
        loadStation("11816", false)
        val end = System.currentTimeMillis() + 20000
        // The loop waits while the status reads 1, for at most 20 s, and the status is checked
        // after it.
        while (status.await() == 1 && System.currentTimeMillis() < end) Thread.sleep(10)
        return this
    }

    @Test
    fun theHistoryOfAStationIsDrawnAsFiveSeriesOverSecondsSinceItsFirstReading() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.settings_key_recent_stations), true).commit()
        val model = history(reading(1600000000, 10f, null, "1010.0", 8), reading(1600003600, 12f, "1.5", "1012.0", null),
            reading(1600007200, 11f, null, "1011.0", 12)).load()
        assertEquals(4, model.status.value)
        assertEquals("Bratislava", model.selectedStationLive.await())
        val data = model.stations.await()!!
        assertEquals(true, data.windSpeedKmh)

        val charts = List(5) { CombinedChart(app) }
        val (temperature, precipitation, humidity, pressure, wind) = charts
        val titles = List(2) { TextView(app) }
        CalbevexCharts(app, temperature, precipitation, humidity, pressure, wind, titles[0], titles[1],
            DateAxisFormatter(app, temperature.viewPortHandler)).setData(data.dataList, data.windSpeedKmh)

        fun CombinedChart.line() = this.data.lineData.dataSets[0].let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).let { e -> e.x to e.y } } }
        fun CombinedChart.bars() = this.data.barData.dataSets[0].let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }
        // x counts seconds from the first reading: 1600003600 - 1600000000 = 3600.
        assertEquals(listOf(0f to 10f, 3600f to 12f, 7200f to 11f), temperature.line())
        // A null rain value plots as 0, and "1.5" is parsed from its string.
        assertEquals(listOf(0f, 1.5f, 0f), precipitation.bars())
        assertEquals(listOf(70f, 70f, 70f), humidity.line().map { it.second })
        assertEquals(listOf(1010f, 1012f, 1011f), pressure.line().map { it.second })
        // The speed of 5 m/s plots as 5 × 3.6 = 18 km/h.
        assertEquals(listOf(18f, 18f, 18f), wind.line().map { it.second })
        // The gust bars are 8 × 3.6 = 28.8, null as 0, and 12 × 3.6 = 43.2, rounded to one decimal
        // to absorb Float error.
        assertEquals(listOf(28.8f, 0f, 43.2f), wind.bars().map { Math.round(it * 10) / 10f })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), titles.map { it.visibility })

        // Without hourly rain or pressure those charts and their titles are hidden.
        val dry = listOf(data.dataList[0].copy(precipitation1H = null, pressure = null))
        CalbevexCharts(app, temperature, precipitation, humidity, pressure, wind, titles[0], titles[1],
            DateAxisFormatter(app, temperature.viewPortHandler)).setData(dry, false)
        // With no rain and no pressure, both charts and both titles are GONE.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE), listOf(pressure, precipitation, titles[0], titles[1]).map { it.visibility })
        // With windSpeedKmh false, the speed stays at 5.
        assertEquals(listOf(5f), wind.line().map { it.second })

        // A later reading without pressure is left out of the pressure line only.
        val gap = listOf(data.dataList[0], data.dataList[1].copy(pressure = null))
        CalbevexCharts(app, temperature, precipitation, humidity, pressure, wind, titles[0], titles[1],
            DateAxisFormatter(app, temperature.viewPortHandler)).setData(gap, false)
        assertEquals(listOf(10f, 12f), temperature.line().map { it.second })
        // The reading without pressure still plots its temperature, and only the pressure line
        // omits it.
        assertEquals(listOf(1010f), pressure.line().map { it.second })
    }

    @Test
    fun aFailedDownloadEndsInTheNoConnectionStatus() {
        val model = history(reading(1600000000, 10f, null, null, null))
        // The file is removed after history has refreshed, so only the fetch inside load fails.
        api.remove("observations.json")
        assertEquals(2, model.load().status.value)
    }
}
