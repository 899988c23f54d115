/*
 * Maps a string to a media type by case-insensitive name match; null or unknown input gives Web.
 */
package account

// —————————— 媒体类型 ——————————

enum class MediaType {
    Web,
    Image,
    Video;

    companion object {

        fun parse(value: String?): MediaType {
            MediaType.values().forEach {
                if (it.name.equals(value, true)) {
                    return it
                }
            }
            return Web
        }
    }
}
