/*
 * Keeps one MutableLiveData per key for the life of the process. It is created on the first
 * request and shared by every later call, whatever type is asked for. default only seeds a new
 * entry and is ignored for an existing key, and type is never used. A key used with two types
 * fails only where a value is read as the wrong type.
 */
package eventbus

import androidx.lifecycle.MutableLiveData

/**
 * Events by key: each key has one live data, which `with` and `get` both hand out.
 */
object EventBus {
    private val buses = mutableMapOf<String, MutableLiveData<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>, default: T?): MutableLiveData<T> =
        buses.getOrPut(key) { if (default == null) MutableLiveData<T>() else MutableLiveData<T>(default) } as MutableLiveData<T>

    fun <T> get(key: String, type: Class<T>, default: T?): MutableLiveData<T> = with(key, type, default)

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): MutableLiveData<T> = buses.getOrPut(key) { MutableLiveData<T>() } as MutableLiveData<T>
}
