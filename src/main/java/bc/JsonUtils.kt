package bc

object JsonUtils {
    fun toJson(value: Any?): String = tools.JsonUtils.toJson(value)
}
