package app.forecast

import android.os.Looper
import androidx.lifecycle.LiveData
import api.WebService
import api.WebServiceClient
import app.api.ApiUrls
import okhttp3.OkHttpClient
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import weatherapi.LocalWeatherServer
import java.io.File
import java.util.Base64

/** The local weather server over a folder the test writes; the app's base URL points at it. */
class LocalApi : TemporaryFolder() {
    private lateinit var server: LocalWeatherServer
    val client = OkHttpClient()
    val service: WebService = WebServiceClient(client)

    override fun before() {
        super.before()
        server = LocalWeatherServer(root, 0).start()
        ApiUrls.baseUrl = server.baseUrl
    }

    override fun after() {
        server.stop()
        ApiUrls.baseUrl = ApiUrls.DEFAULT_BASE_URL
        super.after()
    }

    private fun file(path: String) = File(root, path).apply { parentFile!!.mkdirs() }

    fun write(path: String, text: String) = file(path).writeText(text)

    fun image(path: String) = file(path).writeBytes(PNG)

    fun remove(path: String) = File(root, path).delete()

    /** The three radar products with 30 frames each, frame i taken at [time] (i), and their images. */
    fun radar(time: (Int) -> Long) {
        val frames = { p: String -> (0 until 30).joinToString(",") { """{"id":"$p$it.png","dt":${time(it)}}""" } }
        write("radar.json", """[{"product":"data.cappi2km","base_url":"/cappi/","frames":[${frames("c")}]},
            {"product":"data.cmax","base_url":"/cmax/","frames":[${frames("m")}]},
            {"product":"data.lightning","base_url":"/linet/","frames":[${frames("l")}]}]""")
        for (i in 0 until 30) listOf("cappi/c", "cmax/m", "linet/l").forEach { image("$it$i.png") }
    }

    companion object {
        val PNG: ByteArray = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")
    }
}

/** The value once the main looper has run what was posted. */
fun <T> LiveData<T>.await(): T? {
    observeForever {}
    shadowOf(Looper.getMainLooper()).idle()
    return value
}

/** Runs the main looper until [done] holds, for at most [millis] ms; tells whether it came to hold. */
fun waitFor(millis: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}
