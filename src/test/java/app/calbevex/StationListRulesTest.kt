package app.calbevex

import android.app.Application
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consent.mode.CurrentWeatherItem
import app.geo.GeoPoint
import app.ui.cards.FavouritesAdapter
import app.ui.cards.StationListAdapter
import app.weather.model.Favorite
import eu.lansario.weather.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

/** The station list's rules: favourites first and in list order, wind speed in either unit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StationListRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(ContextThemeWrapper(app, R.style.Theme_Weather))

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
        assertEquals(listOf("Bratislava", "Poprad"), cards.texts(R.id.station_name))

        cards.updateFavorites(listOf(Favorite(stationId = "2")))
        assertEquals(listOf("Hurbanovo"), cards.texts(R.id.station_name))

        val rows = FavouritesAdapter(true)
        rows.setItems(stations)
        rows.updateFavourites(listOf(Favorite(stationId = "2")))
        assertEquals(listOf("Bratislava", "Hurbanovo", "Poprad"), rows.texts(R.id.title))
        assertEquals(listOf(0.3f, 1f, 0.3f), (0 until 3).map { rows.row(it).findViewById<android.view.View>(R.id.marker).alpha })
    }

    @Test
    fun windSpeedIsShownInKilometresPerHourOrMetresPerSecondAndNotWhenCalm() {
        val cards = StationListAdapter(true)
        cards.updateFavorites(listOf(Favorite(stationId = "1")))
        cards.replaceStations(listOf(item("1", "Bratislava", 11f, speed = 5)))
        cards.setUseFahrenheit(true)
        assertEquals(listOf("18 km/h"), cards.texts(R.id.message_view))
        cards.setUseFahrenheit(false)
        assertEquals(listOf("5.0 m/s"), cards.texts(R.id.message_view))

        val rows = FavouritesAdapter(true)
        rows.setItems(stations)
        rows.setCompact(false)
        assertEquals(listOf("10.0 m/s", "10.0 m/s"), rows.texts(R.id.date).take(2))
        assertEquals(android.view.View.GONE, rows.row(2).findViewById<TextView>(R.id.date).visibility)
        rows.setCompact(true)
        assertEquals("36 km/h", rows.texts(R.id.date)[0])
    }
}
