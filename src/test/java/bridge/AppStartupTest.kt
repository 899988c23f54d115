package bridge

import app.common.util.CommonMethods
import com.zenbefen.android.mod_flutter.FlutterMethodInvoker
import initializer.InitializerManager
import invoker.MethodInvoker
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog
import statistic.StatisticManager
import testing.AppTestRunner
import com.idlefish.flutterboost.FlutterBoost

@RunWith(AppTestRunner::class)
class AppStartupTest {
    private class Answer : MethodChannel.Result {
        var value: Any? = "none"
        var notImplemented = false
        override fun success(result: Any?) { value = result }
        override fun error(code: String, message: String?, details: Any?) { value = "error $code" }
        override fun notImplemented() { notImplemented = true }
    }

    private val messenger get() = FlutterBoost.instance().engine!!.binaryMessenger

    @Test
    fun startRunsEachInitializerInItsOrder() {
        val logs = ShadowLog.getLogs().map { "${it.tag}: ${it.msg}" }
        assertTrue(logs.indexOf("RepositoryInitializer: create") < logs.indexOf("ConfigCenterInitializer: create"))
        assertTrue(FlutterBoost.instance().engine!!.plugins.list.single() is BridgePlugin)
        assertTrue(MethodInvoker.current is FlutterMethodInvoker)
        assertNotNull(StatisticManager.delegate)
    }

    @Test
    fun statisticDelegateWaitsForInitializeAllInTheMainProcess() {
        StatisticManager::class.java.getDeclaredField("delegate").apply { isAccessible = true }.set(StatisticManager, null)
        ShadowApplication.setProcessName("com.hmas.ijjnews:push")
        InitializerManager.initializeAll()
        assertNull(StatisticManager.delegate)
        ShadowApplication.setProcessName("com.hmas.ijjnews")
        InitializerManager.initializeAll()
        assertNotNull(StatisticManager.delegate)
    }

    @Test
    fun flutterCallReachesCommonMethodsAndAnswers() {
        val answer = Answer()
        messenger.callFromDart(BridgePlugin.CHANNEL, "getAppConfig", mapOf("sign" to "main", "keyPath" to "tabbar/base/startSign"), answer)
        assertEquals("{\"result\":\"news\"}", answer.value)
        val unknown = Answer()
        messenger.callFromDart(BridgePlugin.CHANNEL, "noSuchMethod", null, unknown)
        assertTrue(unknown.notImplemented)
    }

    @Test
    fun callsToFlutterArriveWithTheirArguments() {
        val calls = mutableListOf<Pair<String, Any?>>()
        messenger.setDartHandler(BridgePlugin.CHANNEL) { call, result ->
            calls.add(call.method to call.arguments)
            result.success("ok:" + call.method)
        }
        val answers = mutableListOf<Any>()
        CommonMethods.collect("{\"id\":1}") { answers.add(it) }
        CommonMethods.cancelCollect("a") { answers.add(it) }
        CommonMethods.likes("b") { answers.add(it) }
        CommonMethods.cancelLikes("c") { answers.add(it) }
        CommonMethods.reportAudioAction("d") { answers.add(it) }
        CommonMethods.sendWebParamsToFlutter("e") { answers.add(it) }
        CommonMethods.sendUpdateUserInfo("f") { answers.add(it) }
        CommonMethods.recordBrowserHistory("https://x.cn/a?id=9", "1", "m", mapOf("k" to "v"))
        assertEquals(
            listOf("hmasCollect", "hmasCancelCollect", "hmasLikes", "hmasCancelLikes", "audioActionReport", "audioActionReport", "updateUserInfo", "browserHistory"),
            calls.map { it.first }
        )
        assertEquals("{\"id\":1}", calls[0].second)
        assertEquals("ok:hmasCollect", answers[0])
        // The outlink's query wins over the content id.
        val history = org.json.JSONObject(calls.last().second as String)
        assertEquals("9", history.getString("id"))
        assertEquals("v", history.getString("k"))
        messenger.setDartHandler(BridgePlugin.CHANNEL, null)
    }
}
