/*
 * Checks the web service calls against the LocalApi rule's server. Each step writes a JSON file
 * and then makes the call expected to read it. It then asserts that only the record of the asked
 * station or region comes back.
 */
package api

import app.forecast.LocalApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

/** The calls that only the screens' view models make, through the local server: each asks for what it names. */
class WebServiceClientTest {
    @get:Rule val api = LocalApi()

    private fun reading(station: String, dt: Long) = """{"station_id":"$station","dt":$dt,"ttt":1,"v_rychlost":1,
        "zra":"0.4","zra_1h":"<0.1","tlak":"1000","trb":1,"rh":50,"fm":7}"""

    @Test
    fun historyPrecipitationAndForecastsOfTheAskedStationOrRegion() = runBlocking {
        val day = 24 * 3600L
        // Station 11816 has readings two days before and at 1600000000 s, and 11900 has one at
        // that time. Only 11816's later reading, 1600000000000 ms, is expected.
        api.write("observations.json", "[${reading("11816", 1600000000 - 2 * day)},${reading("11816", 1600000000)},${reading("11900", 1600000000)}]")
        val history = api.service.fetchForecasts(11816)
        assertEquals(listOf("11816" to 1600000000000L), history.map { it.stationId to it.timestamp.time })
        // The gust of 7 comes from the reading's fm field.
        assertEquals(7, history[0].windGust)

        api.write("precipitation-history.json", """[
            {"station":{"station_id":"1","name":"A","lat":48,"lon":17},"data":[{"dt_ts":1600000000,"RR1H":0.2}]},
            {"station":{"station_id":"2","name":"B","lat":49,"lon":18},"data":[{"dt_ts":1600000000,"RR1H":1.5}]}]""")
        // Station 2's record, with RR1H 1.5, is expected rather than station 1's 0.2.
        assertEquals(1.5f, api.service.getPrecipitationHistory("2").dataValues.single().rr1h)

        api.write("precipitation.json", """{"features":[{"type":"Feature","id":"s1","properties":{"name":"A","dt":1600000000,"RR1H":0.5},
            "geometry":{"type":"Point","coordinates":[17.1,48.2]}}]}""")
        // GeoJSON lists longitude before latitude, so latitude is the second value, 48.2.
        assertEquals(48.2, api.service.fetchPrecipitation().stationData.single().location.coordinates.latitude, 0.0)

        api.write("textforecast.json", """[{"section_key":"ba","section_name":"Bratislava","section_forecasts":[]}]""")
        assertEquals("Bratislava", api.service.getLocalities().single().name)

        api.write("warnings.json", """[{"key":"BA","warnings":[]},{"key":"KE","warnings":[]}]""")
        assertEquals("KE", api.service.fetchRegion("KE")!!.key)
        // A region key missing from the file gives null.
        assertNull(api.service.fetchRegion("XX"))
    }
}
