/*
 * Applies and describes the app language. applyAppLanguage reads a saved "language_country" code
 * from preferences, applies it through LocaleSwitcher and posts the Boolean result to a shared
 * LiveData that callers observe. getValuesDirName maps a language code to an Android resource
 * folder name. loadLanguageStrings uses that folder name to load the folder's strings as a
 * JSONObject, and falls back to the default strings when the folder's file is missing.
 */
package app.common.util

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LanguageUtils as UtilCodeLanguageUtils
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigManager
import logging.AppLogger
import org.json.JSONObject
import resource.StringResourceLoader
import storage.PreferenceStore
import java.io.FileNotFoundException
import java.util.Locale

class LanguageUtils {
    companion object {
        // 用于通知语言切换结果的LiveData
        private val languageChanged = MutableLiveData(false)
        
        // 获取语言切换通知的LiveData
        fun getLanguageChangedLiveData(): MutableLiveData<Boolean> {
            // Returns the mutable instance itself, so callers can both observe it and overwrite
            // its value.
            return languageChanged
        }
        
        fun applyAppLanguage(context: Context) {
            val logger = AppLogger.logger
            logger.info("LanguageUtils", "当前系统语言: ${UtilCodeLanguageUtils.getSystemLanguage()}")
            logger.info("LanguageUtils", "当前AppContext语言: ${UtilCodeLanguageUtils.getAppContextLanguage()}")
            var currentSaveLanguage = PreferenceStore.getString("flutter.hmas_savedCurrentLanguage")
            logger.info("LanguageUtils", "currentSaveLanguage : $currentSaveLanguage")

            val dividerStr = currentSaveLanguage.split("_")
            // Only a value with at least two underscore-separated parts is applied; a bare "zh" or
            // an empty value leaves the locale unchanged and posts nothing, and parts after the
            // second are ignored.
            if (dividerStr.size > 1) {
                // The Boolean that LocaleSwitcher passes to this callback becomes the LiveData
                // value.
                LocaleSwitcher.applyLanguage(Locale(dividerStr[0], dividerStr[1]), true) {
                    notifyLanguageChanged(it)
                }

                // 取消页面切换动画
                if (context is Activity) {
                    context.overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
                }
            }
        }
        
        // 通知语言切换结果
        private fun notifyLanguageChanged(success: Boolean) {
            // postValue can be called from any thread and delivers on the main thread, but several
            // posts made in quick succession may reach observers only as the last one.
            languageChanged.postValue(success)
        }

        /**
         * 根据指定的语言代号生成对应文件夹名称
         * 
         * @param languageCode 语言代号，如"zh"、"en_US"等;
         * 语言编码可以是两个字母的ISO标准的小写编码(ISO 639-1)，
         * 或者是两个字母的小写码外还可以表示国家或地区(ISO 3166-1 alpha-2)，
         * 表示国家或地区的部分需要使用小写字母r进行连接，例如values-en-rUS
         * @return 文件夹名称
         */
        fun getValuesDirName(languageCode: String): String {
            // Worked examples: "en_us" splits into ["en","us"] and gives "values-en-rUS"; "ZH"
            // gives "values-zh"; "" stays "values"; "en_" has an empty country part and gives
            // "values-en".
            var dirName = "values"

            if (languageCode.isNotEmpty()) {
                val languageArray = languageCode.split("_")
                var cityCode = languageArray[0].lowercase()
                var countryCode = ""
                if (languageArray.size > 1) {
                    countryCode = languageArray[1].uppercase()
                }

                dirName = dirName.plus("-")
                    .plus(cityCode)
                if (countryCode.isNotEmpty()) {
                    dirName = dirName.plus("-r").plus(countryCode)
                }
            }

            return dirName
        }

        /**
         * 根据指定的语言代号生成对应文件夹名称
         * 
         * @param languageCode 语言代号，如"zh"、"en_US"等，默认为空字符串;
         * 语言编码可以是两个字母的ISO标准的小写编码(ISO 639-1)，
         * 或者是两个字母的小写码外还可以表示国家或地区(ISO 3166-1 alpha-2)，
         * 表示国家或地区的部分需要使用小写字母r进行连接，例如values-en-rUS
         * @return 文件夹名称
         */
        fun getValuesDirNameOrDefault(languageCode: String = ""): String {
            // With the default empty code this always yields the base "values" folder.
            return getValuesDirName(languageCode)
        }

        /**
         * 动态加载字符串资源文件，并返回一个json对象
         * @param context 上下文环境
         * @param languageCode 语言代号，与默认语言代号相同时加载默认语言，例如: zh_CN
         * */
        fun loadLanguageStrings(context: Context, languageCode: String): JSONObject {
            val logger = AppLogger.logger
            logger.info("LanguageUtils", "获取指定语言代号的字符串资源Map,语言代号 = $languageCode")

            val configModel = ConfigManager.getMainJsonModel() // 获取配置文件数据
            val defaultLanguageCode = configModel?.multilingual?.defaultLanguageSign // 默认语言代号

            // A code equal to the configured default loads the base folder. If the config or its
            // default is missing, defaultLanguageCode is null and never equals the non-null
            // argument, so the language-specific folder is always used.
            val valuesDirName = if (languageCode == defaultLanguageCode) {
                getValuesDirNameOrDefault()
            } else {
                getValuesDirName(languageCode)
            } // 根据语言代号生成对应文件夹名称

            logger.info("LanguageUtils", "生成指定语言代号文件夹名称 = $valuesDirName")
            return try {
                StringResourceLoader.loadStrings(context, valuesDirName)
            } catch (e: FileNotFoundException) {
                logger.warn("LanguageUtils", "找不到该资源 $valuesDirName")
                StringResourceLoader.loadDefaultStrings(context)
            }.also {
                logger.info("LanguageUtils", "获取到的字符串数据: $it")
            }
        }

        /**
         * 获取系统主语言
         * 返回示例："zh_CN"、"en_US"等
         *
         * @return 系统主语言
         */
        fun getSystemLanguage2(): String {
            AppLogger.logger.info("LanguageUtils", "获取当前系统语言:" + UtilCodeLanguageUtils.getSystemLanguage())
            // The system Locale's toString form, such as "zh_CN"; the value is fetched a second
            // time here rather than reused from the log line.
            return UtilCodeLanguageUtils.getSystemLanguage().toString()
        }
    }
}
