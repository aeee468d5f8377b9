/*
 * Robolectric tests of the station list rules. Two adapters are bound by hand through the row and
 * texts helpers, which inflate a fresh view holder into a themed parent for each row. The last
 * test runs CurrentWeatherViewModel over a CurrentWeatherRepository backed by the local server, an
 * in-memory database and the shared SettingsStore. A second view model reads back the sort mode
 * that the first one stored.
 */
package app.calbevex

import android.app.Application
import android.location.Location
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.consent.mode.CurrentWeatherItem
import app.consent.mode.SortingMode
import app.forecast.CurrentWeatherRepository
import app.forecast.LocalApi
import app.forecast.await
import app.geo.GeoPoint
import app.ui.cards.FavouritesAdapter
import app.ui.cards.StationListAdapter
import app.settings.SettingsStore
import app.weather.model.Favorite
import app.widget.viewmodel.CurrentWeatherViewModel
import eu.lansario.weather.R
import eu.lansario.weather.db.RuntimeDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

/**
 * The station list's rules: a refresh stores what it fetched, the list follows the chosen sorting,
 * favourites first and in list order, wind speed in either unit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StationListRulesTest {
    @get:Rule val api = LocalApi()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, RuntimeDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    private val store = SettingsStore(app)
    /**
     * The parent carries the app theme so row layouts can resolve theme attributes.
     */
    private val parent = FrameLayout(ContextThemeWrapper(app, R.style.Theme_Weather))

    /**
     * Wind direction defaults to "S" and speed to 10; the temperature fills two of the fields.
     */
    private fun item(id: String, name: String, t: Float, wind: String? = "S", speed: Int = 10) = CurrentWeatherItem(
        id, Date(0), t, wind, speed, 0f, 1012f, t, 60f, null, null, null, null, 1, name, name, GeoPoint(48.0, 18.0))

    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.row(position: Int) =
        onCreateViewHolder(parent, 0).also { onBindViewHolder(it, position) }.itemView

    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.texts(id: Int) = (0 until itemCount).map { (row(it).findViewById<TextView>(id)).text.toString() }

    private val stations = listOf(item("1", "Bratislava", 11f), item("2", "Hurbanovo", 9f), item("3", "Poprad", 3f, "BEZV"))

    @Test
    fun theFavouriteCardsShowOnlyFavouritesInListOrderAndTheRowsMarkThem() {
        val cards = StationListAdapter(true)
        cards.updateFavorites(listOf(Favorite(stationId = "3"), Favorite(stationId = "1")))
        cards.replaceStations(stations)
        // The favourites are given as 3 then 1, yet the cards follow list order: Bratislava, then
        // Poprad.
        assertEquals(listOf("Bratislava", "Poprad"), cards.texts(R.id.station_name))

        cards.updateFavorites(listOf(Favorite(stationId = "2")))
        assertEquals(listOf("Hurbanovo"), cards.texts(R.id.station_name))
        // dropping two shown favourites announces each removal at its row in the shrinking list
        cards.updateFavorites(listOf(Favorite(stationId = "1"), Favorite(stationId = "3")))
        val removed = mutableListOf<Int>()
        cards.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(start: Int, count: Int) { removed += start } })
        cards.updateFavorites(emptyList())
        // Two rows are removed, both at 0: after the first goes, the second has moved up to index
        // 0.
        assertEquals(listOf(0, 0), removed)

        val rows = FavouritesAdapter(true)
        rows.setItems(stations)
        rows.updateFavourites(listOf(Favorite(stationId = "2")))
        assertEquals(listOf("Bratislava", "Hurbanovo", "Poprad"), rows.texts(R.id.title))
        // Every station gets a row; the favourite's marker is opaque (1) and the others are dimmed
        // (0.3).
        assertEquals(listOf(0.3f, 1f, 0.3f), (0 until 3).map { rows.row(it).findViewById<android.view.View>(R.id.marker).alpha })
    }

    @Test
    fun windSpeedIsShownInKilometresPerHourOrMetresPerSecondAndNotWhenCalm() {
        val cards = StationListAdapter(true)
        cards.updateFavorites(listOf(Favorite(stationId = "1")))
        cards.replaceStations(listOf(item("1", "Bratislava", 11f, speed = 5)))
        cards.setUseFahrenheit(true)
        // With true, 5 m/s shows as 5 × 3.6 = 18 km/h; with false, the m/s value shows with one
        // decimal.
        assertEquals(listOf("18 km/h"), cards.texts(R.id.message_view))
        cards.setUseFahrenheit(false)
        assertEquals(listOf("5.0 m/s"), cards.texts(R.id.message_view))

        val rows = FavouritesAdapter(true)
        rows.setItems(stations)
        rows.setCompact(false)
        // Non-compact rows show m/s.
        assertEquals(listOf("10.0 m/s", "10.0 m/s"), rows.texts(R.id.date).take(2))
        assertEquals(android.view.View.GONE, rows.row(2).findViewById<TextView>(R.id.date).visibility)
        rows.setCompact(true)
        // Compact rows show 10 × 3.6 = 36 km/h.
        assertEquals("36 km/h", rows.texts(R.id.date)[0])
    }

    /** What [read] gives once it gives [expected], or after twenty seconds. */
    private fun <T> eventually(expected: T, read: () -> T): T {
        val end = System.currentTimeMillis() + 20000
        // Unlike SettingsRulesTest, this poll never idles the main looper.
        while (read() != expected && System.currentTimeMillis() < end) Thread.sleep(10)
        return read()
    }

    private fun CurrentWeatherViewModel.names(expected: List<String>) =
        eventually(expected) { mergedWeather.await()?.data?.items?.map { it.stationName } }

    @Test
    fun aRefreshStoresWhatItFetchedAndTheListFollowsTheChosenSorting() {
        api.write("stations.json", """[{"station_id":"11816","station_name":"Bratislava","gps_lat":48.17,"gps_lon":17.1},
            {"station_id":"11934","station_name":"Poprad","gps_lat":49.07,"gps_lon":20.24},
            {"station_id":"11858","station_name":"Hurbanovo","gps_lat":47.87,"gps_lon":18.19}]""")
        // The temperatures are Bratislava 10, Poprad 3 and Hurbanovo 12.
        api.write("observations.json", listOf("11816" to 10, "11934" to 3, "11858" to 12).joinToString(",", "[", "]") { (id, t) ->
            """{"station_id":"$id","dt":1600000000,"ttt":$t,"v_smer":"S","v_rychlost":2,"zra":"0","trb":1,"rh":60}""" })
        val model = CurrentWeatherViewModel(app, store, CurrentWeatherRepository(api.service, store, db))
        model.refresh()
        // The first list is in name order, not in the order fetched.
        assertEquals(listOf("Bratislava", "Hurbanovo", "Poprad"), model.names(listOf("Bratislava", "Hurbanovo", "Poprad")))
        // All three fetched rows are stored, and the update time is stamped.
        assertEquals(3, db.localityDao().getWeatherData().size)
        assertTrue(runBlocking { store.getCurrentWeatherUpdateTime() } > 0)

        model.setSortMode(SortingMode.TEMPERATURE)
        // Temperature sorting runs from warmest down: 12, 10, 3.
        assertEquals(listOf("Hurbanovo", "Bratislava", "Poprad"), model.names(listOf("Hurbanovo", "Bratislava", "Poprad")))
        // The next list starts with the chosen sorting.
        val next = CurrentWeatherViewModel(app, store, CurrentWeatherRepository(api.service, store, db))
        // The mode comes from the store, so a new view model starts with it.
        assertEquals(SortingMode.TEMPERATURE, eventually(SortingMode.TEMPERATURE) { next.sortMode.await() })

        val list = model.mergedWeather.value!!.data!!
        // sortBy reorders the list in place. From (49.0, 20.3), Poprad at (49.07, 20.24) is
        // nearest and Bratislava at (48.17, 17.1) farthest.
        list.sortBy(SortingMode.DISTANCE, Location("gps").apply { latitude = 49.0; longitude = 20.3 })
        assertEquals(listOf("Poprad", "Hurbanovo", "Bratislava"), list.items.map { it.stationName })
    }
}
