/*
 * Share targets. parse matches names ignoring case, so "sina" gives Sina, and returns WeChat for
 * null or unmatched input. getPlatformName maps both WeChat and Friends to "WeChat".
 */
package account

// —————————— 平台 ——————————

enum class SharePlatform {
    WeChat,
    Friends,
    Sina,
    QQ;

    companion object {

        fun parse(value: String?): SharePlatform {
            SharePlatform.values().forEach {
                if (it.name.equals(value, true)) {
                    return it
                }
            }
            return WeChat
        }

        fun getPlatformName(type: SharePlatform): String = when (type) {
            WeChat, Friends -> "WeChat"
            Sina -> "weibo"
            QQ -> "QQ"
        }
    }
}
