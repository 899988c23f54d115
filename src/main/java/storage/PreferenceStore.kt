/*
 * Reads a preference string through SpUtils; an unset key gives an empty string.
 */
package storage

object PreferenceStore {
    fun getString(key: String): String = support.SpUtils.getString(key)
}
