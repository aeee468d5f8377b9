/*
 * Imports the bundled locality list into an empty in-memory CalbevexDatabase and checks that every
 * point lies inside a latitude and longitude box. It then searches for one locality, looks it up
 * and removes it. Each test instance builds its own database, and close runs after every test.
 */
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

/** The bundled localities in CalbevexDatabase: where they lie, how they are found and removed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalitiesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, CalbevexDatabase::class.java).allowMainThreadQueries().build()
    private val store: CalbevexStore = db.calbevexDao()

    @After
    fun close() = db.close()

    @Test
    fun firstRunImportsTheBundledLocalitiesInsideSlovakia() {
        // A fresh in-memory database starts empty, so the count is 0 before the import.
        assertEquals(0, store.count())
        store.insertAll(LocalityParser.loadLocalities(app))

        assertTrue(store.count() >= 5)
        assertTrue(app.resources.getInteger(R.integer.localities_version) > 0)
        store.getLocalities().forEach {
            val point = it.point!!
            // The box is latitude 47.73..49.62 and longitude 16.83..22.56. The locality's name is
            // the failure message, so a point outside the box names the offending entry.
            assertTrue(it.name, point.latitude in 47.73..49.62 && point.longitude in 16.83..22.56)
        }
        val kosice = store.search("kosi").single()
        assertEquals("Košice", kosice.niceName)
        // getItem, given the locality's number, must return the same row as the search did. After
        // remove, getItem with the id finds nothing.
        assertEquals(kosice.id, store.getItem(kosice.number)!!.id)

        store.remove(kosice.id)
        assertNull(store.getItem(kosice.id))
    }
}
