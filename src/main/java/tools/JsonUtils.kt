/*
 * One shared Gson reads and writes JSON; when writing, it keeps null fields as null instead of
 * dropping them.
 */
package tools

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * JSON on Gson.
 */
object JsonUtils {
    private val gson = GsonBuilder().serializeNulls().create()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * Returns null when the member is absent.
     */
    fun getMember(json: JsonObject, name: String): JsonElement? = json.get(name)

    fun <T> fromJsonTree(json: JsonElement, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
