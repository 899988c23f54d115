package common

import android.app.Activity
import app.common.util.CommonMethods
import app.common.util.LanguageUtils
import app.common.util.SavedLanguageCoroutine
import com.alibaba.fastjson.JSON
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import support.SpUtils
import testing.AppTestRunner
import testing.app
import testing.idleMain
import java.io.File
import java.io.IOException
import java.util.Locale

@RunWith(AppTestRunner::class)
class ConfigAndUserTest {
    @Test
    fun configsReadFromAssetsOnceThenFromTheCache() {
        val cache = AppConfigManager.getConfigCache()
        cache.remove("news")
        assertTrue(CommonMethods.readConfig("news").contains("f_hmas_news"))
        assertTrue(cache["news"]!!.contains("f_hmas_news"))
        cache["news"] = """{"pageName":"cached"}"""
        assertEquals("cached", CommonMethods.getPageName("news"))
        cache["news"] = ""
        assertTrue(CommonMethods.readConfig("news").contains("f_hmas_news"))
        assertThrows(IOException::class.java) { CommonMethods.readConfig("nothing") }
        assertEquals("", CommonMethods.getPageName("nothing"))
    }

    @Test
    fun appConfigWalksTheKeyPathAndFallsBackToNull() {
        fun read(json: String?) = CommonMethods.getAppConfig(json?.let { JSON.parseObject(it) })
        assertEquals("""{"result":"news"}""", read("""{"sign":"main.json","keyPath":"tabbar/base/startSign"}"""))
        assertEquals("""{"result":"news"}""", read("""{"keyPath":"tabbar/base/startSign"}"""))
        assertEquals("""{"result":null}""", read("""{"sign":"main","keyPath":"tabbar/none"}"""))
        assertEquals("""{"result":null}""", read("""{"sign":"main"}"""))
        assertEquals("""{"result":null}""", read("""{"sign":"nothing","keyPath":"a"}"""))
        assertEquals("""{"result":null}""", read(null))
    }

    @Test
    fun globalConfigAndAppInfoComeFromTheMainConfig() {
        assertTrue(JSONObject(CommonMethods.getGlobalConfigJson()).has("tabbar"))
        val info = JSONObject(CommonMethods.getAppInfoJson())
        assertEquals("hmas_news", info.getString("appid"))
        assertEquals("Android", info.getString("program_type"))
        assertEquals("1.0.0", info.getString("program_version"))
        assertEquals("zh-Hans", info.getString("currentLanguage"))
        assertEquals(0, info.getInt("systemThemeStyle"))
    }

    @Test
    fun fontsAndImagesComeFromTheConfigTheSavedFolderDrawablesAndAssets() {
        assertEquals("hmas_regular.ttf", CommonMethods.getFontFamilyName("regular"))
        assertEquals("", CommonMethods.getFontFamilyName("bold"))
        val font = File(CommonMethods.getFontPath("hmas_regular.ttf"))
        assertEquals(app().assets.open("font/hmas_regular.ttf").use { it.readBytes().size }.toLong(), font.length())

        assertTrue(File(CommonMethods.getNativeImagePath("tab_bump.png")).isFile)
        val fromAssets = CommonMethods.getNativeImagePath("share_fixed.png")
        assertEquals(File(AppConfigManager.getGlobalImageDir(), "share_fixed.png").path, fromAssets)
        assertTrue(File(fromAssets).isFile)
        val saved = File(app().filesDir, "remote")
        File(saved, "images/global").mkdirs()
        File(saved, "images/global/share_fixed.png").writeText("remote")
        SpUtils.putString("current_config_path", saved.path)
        assertEquals(File(saved, "images/global/share_fixed.png").path, CommonMethods.getNativeImagePath("share_fixed.png"))

        assertEquals(64, CommonMethods.loadGlobalBitmap("share_fixed.png")!!.width)
        assertNull(CommonMethods.loadGlobalBitmap("none.png"))
    }

    @Test
    fun userInfoRoundTripsWithTheTokenUnderBothKeys() {
        SpUtils.putString("flutter.hmas_token", "tk")
        assertEquals("", CommonMethods.getUserInfo())
        CommonMethods.saveUserInfo("""{"name":"a"}""")
        val info = JSONObject(CommonMethods.getUserInfo())
        assertEquals("a", info.getString("name"))
        assertEquals("tk", info.getString("Member-User-Authorization"))
        assertEquals("tk", info.getString("userTokenKey"))
        assertEquals("tk", CommonMethods.getToken())
    }

    @Test
    fun loginPageOpensWithItsParams() {
        Robolectric.buildActivity(Activity::class.java).setup()
        CommonMethods.openLoginPage(mapOf("from" to "me"))
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(HogeFlutterActivity::class.java.name, intent.component!!.className)
        assertEquals("f_buildin_login", intent.getStringExtra(FlutterBoostActivity.EXTRA_URL))
        val custom = (intent.getSerializableExtra(FlutterBoostActivity.EXTRA_URL_PARAM) as Map<*, *>)["hmas_page_custom_parameter"] as Map<*, *>
        assertEquals("present", custom["pageTransition"])
        assertEquals("me", custom["from"])
    }

    @Test
    fun savedLanguageIsReadUnderBothNamesAndGivesItsCommonSign() {
        assertFalse(CommonMethods.isFollowSystemLanguage())
        assertEquals("zh_CN", runBlocking { SavedLanguageCoroutine("zh_CN").invoke(this) })
        SpUtils.putString("flutter.hmas_savedCurrentLanguage", "en_US")
        assertEquals("en_US", CommonMethods.getSavedCurrentLanguage())
        assertEquals("en_US", runBlocking { SavedLanguageCoroutine("zh_CN").invoke(this) })
        assertEquals("en", CommonMethods.getCurrentCommonSign())
        SpUtils.putString("flutter.hmas_savedCurrentLanguage", "")
        assertEquals("zh-Hans", CommonMethods.getCurrentCommonSign())
        SpUtils.putString("flutter.hmas_savedCurrentLanguage", "fr_FR")
        assertEquals("", CommonMethods.getCurrentCommonSign())
        SpUtils.prefs().edit().putBoolean("flutter.hmas_languageFollowSystem", true).apply()
        assertTrue(CommonMethods.isFollowSystemLanguage())
    }

    @Test
    fun aSavedLanguageAndCountryBecomesTheAppLocale() {
        Locale.setDefault(Locale.US)
        SpUtils.putString("flutter.hmas_savedCurrentLanguage", "zh")
        LanguageUtils.applyAppLanguage(app())
        assertEquals(Locale.US, Locale.getDefault())
        SpUtils.putString("flutter.hmas_savedCurrentLanguage", "zh_CN")
        LanguageUtils.applyAppLanguage(app())
        idleMain()
        assertEquals(Locale("zh", "CN"), Locale.getDefault())
        assertEquals(Locale("zh", "CN"), app().resources.configuration.locales[0])
        assertEquals(true, LanguageUtils.getLanguageChangedLiveData().value)
    }

    @Test
    fun valuesFoldersAndStringSetsPerLanguage() {
        assertEquals("values-zh-rCN", LanguageUtils.getValuesDirName("zh_cn"))
        assertEquals("values-en", LanguageUtils.getValuesDirName("en"))
        assertEquals("values", LanguageUtils.getValuesDirName(""))
        assertEquals("Home", LanguageUtils.loadLanguageStrings(app(), "en_US").getString("home"))
        assertEquals("首页", LanguageUtils.loadLanguageStrings(app(), "zh_CN").getString("home"))
        assertEquals("首页", LanguageUtils.loadLanguageStrings(app(), "fr_FR").getString("home"))
        assertTrue(LanguageUtils.getSystemLanguage2().isNotEmpty())
    }
}
