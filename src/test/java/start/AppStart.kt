/*
 * Starts the app in Robolectric and prints the resulting view tree, one line per view with its
 * class, resource name, text and visibility, followed by every log line captured during start-up.
 */
package start

import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenbefen.android.mod_home.activity.HomeActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testing.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The README's start command: creates the manifest's application (App Startup and the
 * initializers run), launches the launcher activity, runs the main looper past the home screen's
 * first 7 seconds, then prints the screen and the start-up log. Not a test: surefire skips it.
 */
@RunWith(AppTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        println("==== screen of ${activity.javaClass.name}")
        print(activity.window.decorView, 0)
        println("==== start-up log")
        ShadowLog.getLogs().forEach { println("${it.tag}: ${it.msg}") }
    }

    private fun print(view: View, depth: Int) {
        // An id whose top byte is zero is not a resource id and prints blank. For any other id,
        // such as 0x7f0a0012, the top byte (0x7f here) names a package and the entry name is
        // looked up.
        val id = if (view.id == View.NO_ID || view.id ushr 24 == 0) "" else try {
            view.resources.getResourceEntryName(view.id)
        } catch (e: Resources.NotFoundException) {
            // An id that no loaded package knows prints as its decimal number.
            view.id.toString()
        }
        val text = (view as? TextView)?.text?.let { " text=\"$it\"" } ?: ""
        val visibility = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
        println("  ".repeat(depth) + "${view.javaClass.name} id=$id$text $visibility")
        // Walks depth-first, indenting each level by two more spaces.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the class through JUnit directly and exits with 0 on success and 1 on failure.
            exitProcess(if (JUnitCore.runClasses(AppStart::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
