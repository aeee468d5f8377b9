/*
 * Drives LocalityViewModel2 against forecast JSON served by the LocalApi rule, with an in-memory
 * RuntimeDatabase and a SettingsStore shared by every view model a test makes. data() writes two
 * sections before each test, viewModel() records every emitted Resource into states in order, and
 * awaitLast polls those records. The tests check when refreshIfStale fetches, how sections map to
 * tabs and days, that a chosen tab is stored, and what stays stored after failed or empty
 * responses.
 */
package app.widget.viewmodel

import android.app.Application
import android.widget.FrameLayout
import android.widget.TextView
import androidx.room.Room
import app.data.Resource
import app.data.ResourceStatus
import app.forecast.LocalApi
import app.forecast.waitFor
import app.settings.SettingsStore
import app.ui.cards.ForecastAdapter
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import forecast.ForecastResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date
import java.util.concurrent.TimeUnit

/** The text-forecast screen's data: fetched through the local server, kept for its interval, one tab per locality. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalityViewModel2Test {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Main-thread queries are allowed so the tests can read the DAOs directly from the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java).allowMainThreadQueries().build()
    private val prefs = SettingsStore(app)
    private val states = mutableListOf<Resource<ForecastResponse>>()
    private val slovakia = app.getString(R.string.pref_locality_NO00002_key)
    private val mountains = app.getString(R.string.pref_locality_NO00013_key)

    /**
     * One day's JSON; ts is in seconds and becomes the day's date in milliseconds, so 1600000000
     * becomes Date(1600000000000), and the situacia text "High <ts>" becomes the day's title.
     */
    private fun day(ts: Long, type: String, text: String) =
        """{"predpoved":"$text","dt_ts":$ts,"dt":"","den":"","type":"$type","situacia":"High $ts","vydal":"SHMU"}"""

    @Before
    fun data() {
        // Two sections: the first holds an html day and a text day 86400 s apart, the second holds
        // one text day.
        api.write("textforecast.json", """[
            {"section_key":"$slovakia","section_name":"Slovakia","section_forecasts":[${day(1600000000, "html", "<b>Sunny</b>")},${day(1600086400, "text", "Rain")}]},
            {"section_key":"$mountains","section_name":"Mountains","section_forecasts":[${day(1600000000, "text", "Snow")}]}]""")
    }

    private fun viewModel() = LocalityViewModel2(app, api.service, prefs, db).also { it.forecasts.observeForever { r -> states += r } }

    /**
     * Passes when any state from index from onward has the status and, if localities is given, the
     * latest state has that many tabs; passing states.size as from makes only states emitted after
     * the call count, so an earlier SUCCESS cannot satisfy it.
     */
    private fun awaitLast(status: ResourceStatus, from: Int = 0, localities: Int? = null) {
        if (!waitFor { states.drop(from).any { it.status == status } && (localities == null || states.last().data?.localities?.size == localities) }) {
            fail("no $status in ${states.map { it.status }}")
        }
    }

    @Test
    fun refreshIfStaleSkipsTheFetchUnderSevenHoursAndFetchesFromThen() {
        val now = System.currentTimeMillis()
        // 6 * 60 + 50 minutes is 6 h 50 min before now, just under the seven hours from which
        // refreshIfStale fetches.
        runBlocking { prefs.setTextForecastUpdateTime(now - TimeUnit.MINUTES.toMillis(6 * 60 + 50)) }
        val vm = viewModel()
        awaitLast(ResourceStatus.SUCCESS)

        vm.refreshIfStale()
        // The predicate is never true, so this waits out the whole limit, giving any fetch that
        // started time to emit LOADING.
        waitFor(1000) { false }
        assertTrue(states.none { it.status == ResourceStatus.LOADING })
        assertTrue(db.precipitationStationDao().getAllCached().isEmpty())

        // Exactly seven hours back counts as stale, so this call fetches and both sections arrive.
        runBlocking { prefs.setTextForecastUpdateTime(now - TimeUnit.HOURS.toMillis(7)) }
        vm.refreshIfStale()
        awaitLast(ResourceStatus.SUCCESS, localities = 2)
        // A fetch stores its own time, so the stored update time is at least the now taken before
        // it.
        assertTrue(runBlocking { prefs.getTextForecastUpdateTime() } >= now)
    }

    @Test
    fun aResponseMapsIntoOneTabPerLocalityAndTheChosenTabIsKept() {
        val vm = viewModel()
        vm.refreshLocalities()
        awaitLast(ResourceStatus.SUCCESS, localities = 2)
        // Also waits for the first tab to hold both its days before they are read.
        waitFor { states.last().data?.localities?.firstOrNull()?.forecasts?.size == 2 }
        val tabs = states.last().data!!.localities
        assertEquals(listOf(slovakia, mountains), tabs.map { it.locality })
        val days = tabs[0].forecasts
        assertEquals(listOf(true, false), days.map { it.isHtml })
        assertEquals(listOf(Date(1600000000000), Date(1600086400000)), days.map { it.date })
        assertEquals(listOf("High 1600000000", "<b>Sunny</b>", "SHMU"), listOf(days[0].title, days[0].text, days[0].footer))

        val adapter = ForecastAdapter(app).apply { setItems(days) }
        val row = adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, 0) }.itemView
        assertEquals(2, adapter.itemCount)
        // The html day's body is shown rendered, as Sunny without its tags.
        assertEquals("Sunny", row.findViewById<TextView>(R.id.reminderBody).text.toString())

        // the first tab until one is chosen; a chosen tab is the next screen's selection
        assertEquals(slovakia, vm.selectedLocality.value)
        vm.selectLocality(mountains)
        assertTrue(waitFor { vm.selectedLocality.value == mountains })
        // A fresh view model over the same prefs and database reads the stored choice back.
        val next = LocalityViewModel2(app, api.service, prefs, db)
        assertTrue(waitFor { next.selectedLocality.value == mountains })
    }

    @Test
    fun aFailedFetchKeepsTheStoredForecastsAndAnEmptyOneClearsThem() {
        val vm = viewModel()
        vm.refreshLocalities()
        awaitLast(ResourceStatus.SUCCESS, localities = 2)

        api.remove("textforecast.json")
        vm.refreshLocalities()
        // Neither a missing file nor malformed JSON replaces the stored forecasts, so the DAO
        // still holds both sections below.
        awaitLast(ResourceStatus.ERROR, states.size)
        api.write("textforecast.json", "{not json")
        vm.refreshLocalities()
        awaitLast(ResourceStatus.ERROR, states.size)
        assertEquals(2, db.precipitationStationDao().getAllCached().size)

        api.write("textforecast.json", "[]")
        vm.refreshLocalities()
        // An empty array is a success with no tabs, and it empties the stored list.
        awaitLast(ResourceStatus.SUCCESS, states.size, localities = 0)
        assertTrue(db.precipitationStationDao().getAll().isEmpty())
    }
}
