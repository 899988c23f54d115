/*
 * Reads a stored value of any type from SpUtils' file by its prefixed key, falling back to
 * default.
 */
package storage

import support.SpUtils

/**
 * Reads a value that the Flutter side saved: its key is stored with the "flutter." prefix, so
 * "hmas_savedCurrentLanguage" reads "flutter.hmas_savedCurrentLanguage".
 */
object SpHelper {
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, type: Class<T>, default: T): T = SpUtils.prefs().all["flutter.$key"] as T? ?: default
}
