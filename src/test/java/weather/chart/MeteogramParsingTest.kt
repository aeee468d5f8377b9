/*
 * Saves a meteogram drawn by MeteogramImages to a temporary file, passes it through
 * CalbevexEncoder to get a chart image, and reads its series back with a prepared CalbevexParser.
 * Each value checked traces back to a pixel drawn by the generator. The second test checks that
 * every CalbevexType is found again by its key, code and stored value, and that both default
 * string resources equal the first entry's prefValue.
 */
package weather.chart

import android.app.Application
import android.graphics.Color
import app.ocr.OcrReader
import app.weather.model.CalbevexEntity
import eu.lansario.weather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeteogramParsingTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun digitisesTheServedImageIntoOneSeriesPointPerStep() {
        // The file's URI is used as imagePath, which is where the encoder loads the image from.
        val file = MeteogramImages.save(MeteogramImages.meteogram(), folder.newFile("aladin.png"))
        val entity = CalbevexEntity().apply {
            type = CalbevexType.CALBEVEX_ALADIN_3_DAYS.code; timestamp = Date(0); date = Date(); imagePath = file.toURI().toString()
        }
        val image = CalbevexEncoder(app).createChartCalbevex(entity)!!
        val parser = CalbevexParser(OcrReader(app)).apply { prepare() }
        // The served entity carries the start time and model type of the encoded image, which
        // parse takes along with the pixels.
        val served = CalbevexEntity().apply { startTime = image.startTime; modelType = image.modelType }
        val data = parser.parse(image.source, served)

        listOf(data.temperature, data.cloudiness, data.precipitation, data.pressure, data.auxiliary.speed, data.windDirection)
            .forEach { assertEquals(73, it.size) }
        // Step 3's dot is drawn at y = 79 - (3 + 5) * 2 = 63. With -20 at y 79 and 0.5 degree a
        // pixel, that gives -20 + 16 * 0.5 = -12. Step 5 is hidden, so it takes step 4's value,
        // and step 3 lies 10800 s after the start.
        assertEquals(-12f, data.temperature[3].value, 0.01f)
        assertEquals(data.temperature[4].value, data.temperature[5].value, 0f)
        assertEquals(10800L, data.temperature[3].timeSec)
        with(data.cloudiness[7]) {
            assertEquals(25f, low, 0.01f); assertEquals(50f, medium, 0.01f); assertEquals(80f, high, 0.01f); assertEquals(81.3f, total, 0.01f)
        }
        // The bar at step 2 reads as 5.5 mm of rain and 2.2 mm of snow. Step 3 has no bar, so its
        // rain is 0.
        assertEquals(5.5f, data.precipitation[2].rain, 0.01f)
        assertEquals(2.2f, data.precipitation[2].snow, 0.01f)
        assertEquals(0f, data.precipitation[3].rain, 0f)
        // Pressure rises one pixel a step at 0.5 hPa a pixel from 990, so step 10 reads 990 + 10 *
        // 0.5 = 995. Direction 90 is the east wind drawn.
        assertEquals(995f, data.pressure[10].value, 0.01f)
        assertEquals(5f, data.auxiliary.speed[0].value, 0.01f)
        assertEquals(10f, data.auxiliary.rain[0].value, 0.01f)
        assertEquals(90f, data.windDirection[1].value, 0.01f)

        // a bar without its closing black pixel does not carry into the next step
        val open = parser.parse(MeteogramImages.meteogram().apply { MeteogramImages.dot(this, 2, 2, 79, Color.WHITE) }, served)
        assertEquals(5.5f, open.precipitation[2].rain, 0.01f)
        assertEquals(0f, open.precipitation[3].rain, 0f)
    }

    @Test
    fun oneStringNamesATypeAsPageKeyApiCodeAndStoredValue() {
        CalbevexType.entries.forEach {
            // Key, code and prefValue each lead back to the same entry. "gfs_16_days" matches none
            // and yields null.
            assertEquals(it, CalbevexType.fromValue(it.key))
            assertEquals(it, CalbevexType.fromCode(it.code))
            assertEquals(it, CalbevexType.fromValue(it.prefValue))
        }
        assertEquals(CalbevexType.entries.first().prefValue, app.getString(R.string.pref_mgram_type_default_value))
        assertEquals(CalbevexType.entries.first().prefValue, app.getString(R.string.calbevex_type_default))
        assertNull(CalbevexType.fromValue("gfs_16_days"))
    }
}
