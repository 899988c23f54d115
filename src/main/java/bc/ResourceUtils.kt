package bc

object ResourceUtils {
    fun getString(res: Int): String = utils.StringRes.getString(res)
}
