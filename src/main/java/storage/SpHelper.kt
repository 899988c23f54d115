package storage

import support.SpUtils

/**
 * Reads a value that the Flutter side saved: its key is stored with the "flutter." prefix, so
 * "hmas_savedCurrentLanguage" reads "flutter.hmas_savedCurrentLanguage".
 */
object SpHelper {
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, type: Class<T>, default: T): T {
        val prefs = SpUtils.prefs()
        val name = "flutter.$key"
        if (!prefs.contains(name)) return default
        return when (type) {
            String::class.java -> prefs.getString(name, null) ?: default
            java.lang.Boolean::class.java, Boolean::class.java -> prefs.getBoolean(name, false)
            else -> prefs.all[name] ?: default
        } as T
    }
}
