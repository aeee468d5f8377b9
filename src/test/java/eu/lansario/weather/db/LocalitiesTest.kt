package eu.lansario.weather.db

import android.app.Application
import androidx.room.Room
import app.config.LocalityParser
import app.weather.dao.CalbevexStore
import eu.lansario.weather.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The bundled localities in CalbevexDatabase. LansarioApplication does not compile yet, so the
 * first-run import and the version-change rule of its loadLocations/updateWidgets are run here
 * through the same CalbevexStore calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalitiesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, CalbevexDatabase::class.java).allowMainThreadQueries().build()
    private val store: CalbevexStore = db.calbevexDao()

    @After
    fun close() = db.close()

    // updateWidgets: remember favourites and widget ids, replace every row, put them back.
    private fun reload(store: CalbevexStore) {
        val localities = store.getAll()
        val favoriteIds = localities.filter { it.isFavorite }.map { it.id }
        val widgetAssignments = localities.filter { it.widgetId > 0 }.map { it.id to it.widgetId }
        val newLocalities = LocalityParser.loadLocalities(app)
        store.deleteAll()
        store.insertAll(newLocalities)
        favoriteIds.forEach { store.setFavorite(it, true) }
        widgetAssignments.forEach { (id, widgetId) -> store.setWidgetId(id, widgetId) }
    }

    @Test
    fun firstRunImportsTheBundledLocalitiesInsideSlovakia() {
        assertEquals(0, store.count())
        store.insertAll(LocalityParser.loadLocalities(app))

        assertTrue(store.count() >= 5)
        assertTrue(app.resources.getInteger(R.integer.localities_version) > 0)
        store.getLocalities().forEach {
            val point = it.point!!
            assertTrue(it.name, point.latitude in 47.73..49.62 && point.longitude in 16.83..22.56)
        }
        val kosice = store.search("kosi").single()
        assertEquals("Košice", kosice.niceName)
        assertEquals(kosice.id, store.getItem(kosice.number)!!.id)
    }

    @Test
    fun versionChangeReplacesRowsButKeepsFavouritesAndWidgetIds() {
        store.insertAll(LocalityParser.loadLocalities(app))
        val (favourite, withWidget, stale) = store.getAll()
        store.setFlag(favourite.id, true)
        store.setWidgetId(withWidget.id, 42)
        db.openHelper.writableDatabase.execSQL("UPDATE locality SET name = 'old' WHERE id = ?", arrayOf(stale.id))

        reload(store)

        assertTrue(store.getItem(favourite.id)!!.flagged)
        assertEquals(42, store.getItem(withWidget.id)!!.widgetId)
        assertEquals(stale.name, store.getItem(stale.id)!!.name)
        assertEquals(1, store.getAll().count { it.isFavorite })

        store.remove(stale.id)
        assertNull(store.getItem(stale.id))
    }
}
