package eu.lansario.weather

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.calbevex.FragmentType
import com.google.android.material.navigation.NavigationView
import eu.lansario.weather.ui.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.time.Duration

/** The program as it starts in its host: the Application's setup, then MainActivity and its drawer. */
object AppHost {

    /** Lets the main looper and the background work run for about [millis] ms, or until [done]. */
    fun settle(millis: Long = 300, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < end)
    }

    /**
     * The Application, created after native graphics have set up their JNI helpers on this (main)
     * thread. Those helpers are set up by the first thread that needs them, and two threads doing
     * it at once abort the process; the app's start has background threads draw, so the test
     * classes with NATIVE graphics start their application lazily (@LazyApplication) and get it here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Application> application(): T {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        return RuntimeEnvironment.getApplication() as T
    }

    /** The Application, once its setup has posted that it is complete. */
    fun startApp(): LansarioApplication {
        val app = application<LansarioApplication>()
        settle(30000) { app.setupComplete.value == true }
        check(app.setupComplete.value == true) { "the application's setup did not complete" }
        return app
    }

    fun launchMain(intent: Intent? = null): MainActivity {
        startApp()
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        val activity = controller.setup().get()
        settle(3000) { activity.supportFragmentManager.findFragmentByTag("content_fragment") != null }
        settle()
        return activity
    }

    /** Opens the drawer, taps the screen's item and lets the drawer close, as a user does. */
    fun open(activity: MainActivity, type: FragmentType): Fragment {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        slide(drawer)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(menu.getItem(type.ordinal).itemId, 0)
        slide(drawer)
        settle()
        return activity.supportFragmentManager.findFragmentByTag("content_fragment")!!
    }

    /** The drawer moves a step at each frame the window draws; Robolectric draws none, so the steps are taken here. */
    private fun slide(drawer: DrawerLayout) {
        repeat(30) {
            drawer.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** The texts the window shows now. */
    fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** One line a view: class, id, bounds, visibility and text, indented by depth. */
    fun viewTree(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): String {
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
        if (id != null) out.append(" #").append(id)
        out.append(" [${view.left},${view.top}-${view.right},${view.bottom}]")
        if (view.visibility != View.VISIBLE) out.append(if (view.visibility == View.GONE) " gone" else " invisible")
        if (view is TextView && view.text.isNotEmpty()) out.append(" \"").append(view.text).append('"')
        out.append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) viewTree(view.getChildAt(i), depth + 1, out)
        return out.toString()
    }
}
