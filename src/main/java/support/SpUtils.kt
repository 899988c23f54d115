/*
 * One SharedPreferences file serves the whole app. Callers pass full keys, such as
 * "flutter.hmas_token", since nothing here adds the prefix.
 */
package support

import android.content.Context
import android.content.SharedPreferences
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The app's preferences, in the file that the Flutter pages share; its keys carry the "flutter."
 * prefix. storage.PreferenceStore and storage.SpHelper read the same file.
 */
object SpUtils {
    fun prefs(): SharedPreferences =
        BaseApplication.getInstance().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    fun getString(key: String): String = prefs().getString(key, null) ?: ""

    fun getBoolean(key: String, default: Boolean): Boolean = prefs().getBoolean(key, default)

    fun putString(key: String, value: String) {
        // apply changes memory at once and writes the file later, off the caller's thread.
        prefs().edit().putString(key, value).apply()
    }
}
