/*
 * Holds the helpers the tests share: reaching the application and its main looper, waiting on work
 * posted from other threads, an RxJava clock that the test moves, pointing an api config entry at
 * a MockWebServer, and serving a small PNG image.
 */
package testing

import android.app.Application
import android.os.Looper
import com.google.gson.JsonObject
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

fun app(): Application = RuntimeEnvironment.getApplication()

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, for work that other threads post to it. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The deadline is in nanoseconds: the default of 10 000 ms is 10 000 000 000 ns.
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (!done()) {
        idleMain()
        // Throws IllegalStateException once the deadline passes while done is still false.
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Makes RxJava's timers run on a clock that the test moves, subscribed in the caller's thread. */
fun rxClock(): TestScheduler = TestScheduler().also { clock ->
    RxJavaPlugins.setComputationSchedulerHandler { clock }
    // I/O work then runs at once on the subscribing thread, while computation timers wait until
    // advance moves the clock.
    RxJavaPlugins.setIoSchedulerHandler { io.reactivex.schedulers.Schedulers.trampoline() }
}

/**
 * Moves the test clock forward, then runs the main-looper work that its timers posted.
 */
fun TestScheduler.advance(ms: Long) {
    advanceTimeBy(ms, TimeUnit.MILLISECONDS)
    idleMain()
    idleMain()
}

/** Points the main config's api entry [name] at [server]. */
fun pointApi(name: String, server: MockWebServer, path: String = "/$name", method: String = "POST") {
    // Throws NullPointerException if the main config or its api object is not loaded yet; an
    // existing entry with the same name is replaced.
    val api = AppConfigManager.getMainJsonModel()!!.api!!
    api.add(name, JsonObject().apply {
        add("api", JsonObject().apply {
            addProperty("host", server.url("/").toString())
            addProperty("path", path)
            addProperty("method", method)
        })
    })
}

/** A small PNG image. */
fun pngBytes(color: Int = android.graphics.Color.RED): ByteArray {
    // Fills a 4 by 4 bitmap with one colour and compresses it as PNG, which is lossless, so the
    // quality of 100 has no effect.
    val bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(color)
    return java.io.ByteArrayOutputStream().also { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

fun imageResponse(): okhttp3.mockwebserver.MockResponse =
    okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(pngBytes()))

/** Replaces the advertisement data that an earlier test's app left in ConfigCenter with none. */
fun resetAdvertisement() {
    com.zenbefen.android.lib_architecture.framework.ConfigCenter.getAdvertisement().value =
        com.zenbefen.android.lib_architecture.model.AdvertisementBean()
}
