package device

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlinx.coroutines.Deferred
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceView
import android.view.ViewGroup
import bridge.BridgePlugin
import io.flutter.plugin.common.MethodChannel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import scan.ScanActivity
import testing.idleMain
import com.idlefish.flutterboost.FlutterBoost
import android.location.Location
import android.location.LocationManager
import android.provider.CalendarContract
import app.common.util.CommonMethods
import app.common.util.QRUtil
import app.common.util.ZxingQrDecoder
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import location.LocationHolder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testing.AppTestRunner
import testing.app
import testing.waitUntil
import java.io.File

@RunWith(AppTestRunner::class)
class DeviceServicesTest {
    private fun activity(): Activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()

    private fun grant(vararg permissions: String) = shadowOf(app()).grantPermissions(*permissions)

    private fun location() = Location(LocationManager.GPS_PROVIDER).apply { latitude = 39.9; longitude = 116.4; time = 1 }

    @Test
    fun checkPermissionGrantsDeniesAndOnlyOperate0Asks() {
        val answers = mutableListOf<Boolean>()
        activity()
        CommonMethods.checkPermission(activity(), "1") { answers.add(it) }
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        CommonMethods.checkPermission(activity(), "0") { answers.add(it) }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        CommonMethods.checkPermission(activity(), "1") { answers.add(it) }
        assertEquals(listOf(false, false, true), answers)
    }

    @Test
    fun permissionCallbacksReportGrantAndDenialAsTheirCommentsSay() {
        val answers = mutableListOf<Boolean>()
        val continuation = kotlin.coroutines.Continuation<Boolean>(kotlin.coroutines.EmptyCoroutineContext) { answers.add(it.getOrThrow()) }
        app.common.util.PermissionResultContinuation(continuation).callback(false, mutableListOf(), mutableListOf(), mutableListOf("a"))
        app.common.util.PermissionResultContinuation(continuation).callback(false, mutableListOf(), mutableListOf("a"), mutableListOf())
        app.common.util.PermissionResultContinuation(continuation).callback(true, mutableListOf("a"), mutableListOf(), mutableListOf())
        CommonMethods.Companion.PermissionResultCallback(continuation).callback(false, listOf(), listOf(), listOf("a"))
        app.common.util.CalendarPermissionCallback { answers.add(it) }.onDenied()
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        app.common.util.CalendarPermissionCallback { answers.add(it) }.confirm()
        assertEquals(listOf(false, false, true, false, false, true), answers)
    }

    @Test
    fun recordPermissionAnswersTrueWhenHeldAndAsksTheSystemOtherwise() {
        val activity = activity()
        val answers = mutableListOf<String>()
        CommonMethods.requestRecordPermission(activity) { answers.add(it) }
        assertTrue(shadowOf(app()).nextStartedActivity.component!!.className.contains("UtilsTransActivity"))
        assertTrue(answers.isEmpty())
        // After an earlier denial the rationale shows; closing it with back ends the request.
        shadowOf(app().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        CommonMethods.requestRecordPermission(activity) { answers.add(it) }
        val request = Robolectric.buildActivity(com.blankj.utilcode.util.UtilsTransActivity::class.java, shadowOf(app()).nextStartedActivity).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        idleMain()
        assertTrue(request.isFinishing)
        grant(Manifest.permission.RECORD_AUDIO)
        CommonMethods.requestRecordPermission(activity) { answers.add(it) }
        assertEquals(listOf("true"), answers)
    }

    @Test
    fun lastLocationComesBackAsJsonAndNoProviderGivesAnEmptyObject() {
        val manager = app().getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location())
        val json = JSONObject(runBlocking { CommonMethods.getLastLocation() })
        assertEquals(39.9, json.getDouble("latitude"), 0.0)
        assertEquals(116.4, json.getDouble("longitude"), 0.0)
        assertTrue(json.has("address"))
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        activity()
        assertEquals(json.toString(), runBlocking { CommonMethods.getLocation() })
        val provider = LocationHolder.getProvider()
        LocationHolder.setProvider(null)
        try {
            assertEquals("{}", runBlocking { CommonMethods.getLastLocation() })
        } finally {
            LocationHolder.setProvider(provider)
        }
    }

    @Test
    fun locatingGivesEachLocationToItsCallbackUntilStopped() {
        val manager = app().getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val results = mutableListOf<String>()
        CommonMethods.startLocating { results.add(it) }
        shadowOf(manager).simulateLocation(location())
        testing.idleMain()
        assertEquals(39.9, JSONObject(results.first()).getDouble("latitude"), 0.0)
        val count = results.size
        CommonMethods.startLocatingStop()
        shadowOf(manager).simulateLocation(location().apply { latitude = 1.0 })
        testing.idleMain()
        assertEquals(count, results.size)
    }

    class CalendarProvider : ContentProvider() {
        val inserts = mutableListOf<Pair<Uri, ContentValues>>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor = MatrixCursor(arrayOf("_id"))
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            inserts.add(uri to values!!)
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), inserts.size.toLong())
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun calendarEventsLandInTheCalendarProvider() {
        val provider = Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        assertTrue(CommonMethods.addCalendarEvent(app(), "会议", "desc", "me", "1700000000000", "2023-11-15 07:00"))
        assertTrue(CommonMethods.addCalendarReminder(app(), "提醒", "desc", "me", "2023-11-15 06:00:00", ""))
        assertTrue(CommonMethods.addCalendarEventSimple(app(), "简单", "desc", "1700000000000"))
        assertEquals(false, CommonMethods.addCalendarEventSimple(app(), "bad", "desc", "soon"))
        val inserts = provider.inserts
        assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, inserts[0].second.getAsString(CalendarContract.Calendars.ACCOUNT_TYPE))
        val events = inserts.filter { it.first == CalendarContract.Events.CONTENT_URI }.map { it.second }
        assertEquals(listOf("会议", "提醒", "简单"), events.map { it.getAsString(CalendarContract.Events.TITLE) })
        assertEquals(1700000000000L, events[0].getAsLong(CalendarContract.Events.DTSTART))
        assertEquals(1700000000000L + 3_600_000L, events[2].getAsLong(CalendarContract.Events.DTEND))
        assertEquals(1, inserts.count { it.first == CalendarContract.Reminders.CONTENT_URI })
    }

    private fun qr(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
    }

    @Test
    fun aQrBitmapDecodesToItsTextAndNoDecoderOrNoCodeGivesEmpty() {
        val results = mutableListOf<String>()
        CommonMethods.decodeQr(qr("https://www.example.com/qr")) { results.add(it) }
        waitUntil { results.size == 1 }
        val blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        CommonMethods.decodeQr(blank) { results.add(it) }
        waitUntil { results.size == 2 }
        QRUtil.setDecoder(null)
        CommonMethods.decodeQr(qr("x")) { results.add(it) }
        waitUntil { results.size == 3 }
        QRUtil.setDecoder(ZxingQrDecoder())
        assertEquals(listOf("https://www.example.com/qr", "", ""), results)
    }

    @Test
    fun scanQrCodeFromFlutterOpensTheScanPageAndAnswersTheFirstCodeInTheCameraFrames() {
        activity()
        var answer: Any? = null
        FlutterBoost.instance().engine!!.binaryMessenger.callFromDart(BridgePlugin.CHANNEL, "scanQrCode", null, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(code: String, message: String?, details: Any?) {}
            override fun notImplemented() {}
        })
        val page = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(app()).nextStartedActivity).setup().get()
        val surface = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        val camera = ScanActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(page) as Camera
        val size = camera.parameters.previewSize
        val code = qr("https://www.example.com/scan")
        val frame = ByteArray(size.width * size.height * 3 / 2) { i ->
            val x = i % size.width
            val y = i / size.width
            if (x < 200 && y < 200 && code.getPixel(x, y) == Color.BLACK) 0 else -1
        }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        shadowOf(camera).invokePreviewCallback(ByteArray(frame.size) { -1 })
        idleMain()
        assertNull(answer)
        shadowOf(camera).invokePreviewCallback(frame)
        idleMain()
        RxJavaPlugins.reset()
        assertEquals("https://www.example.com/scan", answer)
        assertTrue(page.isFinishing)
    }

    /** Runs a picking call until the picker opens; the picker takes no call within 600 ms of the last. */
    private fun <T> picking(block: suspend () -> T): Deferred<T> {
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        return CoroutineScope(Dispatchers.Unconfined).async { block() }
    }

    private fun media(file: File) = LocalMedia().apply {
        realPath = file.path
        fileName = file.name
        size = file.length()
        mimeType = "image/png"
    }

    @Test
    fun pickedImagesComeBackAsJson() {
        activity()
        val file = File(app().cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val result = picking { CommonMethods.fetchRecords(3) }
        val selector = SelectorProviders.getInstance().selectorConfig
        assertEquals(3, selector.maxSelectNum)
        selector.onResultCallListener.onResult(arrayListOf(media(file)))
        val item = JSONArray(runBlocking { result.await() }).getJSONObject(0)
        assertEquals(file.path, item.getString("filePath"))
        assertEquals("a.png", item.getString("name"))
        assertEquals("3", item.getString("size"))
        assertEquals("AQID\n", item.getString("imageData"))
        val cancelled = picking { CommonMethods.fetchRecords(1) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onCancel()
        assertEquals("", runBlocking { cancelled.await() })
    }

    @Test
    fun withoutPermissionPickersAnswerTheSentinelAndAsk() {
        activity()
        assertEquals("no access permission", runBlocking { CommonMethods.fetchRecordsWithPermission(2) })
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("no permission", runBlocking { CommonMethods.fetchVideoRecordsWithPermission() })
        assertEquals("false", runBlocking { CommonMethods.takePhoto("1") })
        grant(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA)
        val file = File(app().cacheDir, "v.mp4").apply { writeBytes(byteArrayOf(9)) }
        val video = picking { CommonMethods.fetchVideoRecordsWithPermission() }
        assertEquals(1, SelectorProviders.getInstance().selectorConfig.maxSelectNum)
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media(file), media(file)))
        assertEquals("1", JSONObject(runBlocking { video.await() }).getString("size"))
        val none = picking { CommonMethods.fetchVideoRecordsWithPermission() }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf())
        assertEquals("", runBlocking { if (none.isCompleted) none.await() else null })
        val photo = picking { CommonMethods.takePhoto("1") }
        val camera = SelectorProviders.getInstance().selectorConfig
        assertTrue(camera.isCameraAroundState)
        camera.onResultCallListener.onResult(arrayListOf(media(file).apply { path = file.path }))
        assertEquals(file.path, JSONObject(runBlocking { photo.await() }).getString("imagePath"))
        val noPath = picking { CommonMethods.takePhoto("0") }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia()))
        assertEquals("", runBlocking { if (noPath.isCompleted) noPath.await() else null })
    }
}
