package eu.lansario.weather

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import app.api.ApiUrls
import app.calbevex.FragmentType
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import weatherapi.LocalWeatherServer
import java.io.File

/**
 * Starts the app in its host (see the README):
 * `mvn -B -o test -Dtest=LaunchApp -Dscreen=RADAR -Ddata=FOLDER`, or `-Dactivity=NAME` for an
 * activity of `ui.activities` or `configuration`. The local weather server answers from FOLDER,
 * LansarioApplication and MainActivity run, the drawer screen named (a FragmentType or the start of
 * its name: calbevex, current, text, radar, precip, warnings, about) opens, and `target/launch-NAME.png` and `target/launch-NAME.txt` get the
 * screenshot and the view tree. Without a screen or an activity it does nothing.
 * `-Dqualifiers=+night` starts it in the dark theme.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class LaunchApp {

    @Test
    fun launch() {
        val screen = System.getProperty("screen")
        val activityName = System.getProperty("activity")
        assumeTrue(screen != null || activityName != null)
        System.getProperty("qualifiers")?.let(RuntimeEnvironment::setQualifiers)
        val server = LocalWeatherServer(File(System.getProperty("data", "data")), 0).start()
        ApiUrls.baseUrl = server.baseUrl
        try {
            val activity: Activity = if (activityName != null) {
                AppHost.startApp()
                val type = listOf("ui.activities", "configuration")
                    .firstNotNullOf { runCatching { Class.forName("eu.lansario.weather.$it.$activityName") }.getOrNull() }
                Robolectric.buildActivity(type.asSubclass(Activity::class.java)).setup().get()
            } else {
                val name = screen.uppercase()
                val type = FragmentType.values()
                    .first { it.name.startsWith(name) || name.startsWith(it.name.removeSuffix("_FRAGMENT")) }
                AppHost.launchMain().also { AppHost.open(it, type) }
            }
            AppHost.settle(3000)
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val name = "target/launch-${activityName ?: screen}"
            File("$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            File("$name.txt").writeText(AppHost.viewTree(root))
            println("Wrote $name.png and $name.txt")
        } finally {
            server.stop()
        }
    }
}
