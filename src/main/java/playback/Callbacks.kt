/*
 * Listeners that a player calls when buffering starts or ends, when the track changes and when its
 * status changes.
 */
package playback

interface BufferingCallback {
    fun onBufferingStart()

    fun onBufferingEnd()
}

/** [position] is the index played before, [index] the one played now. */
interface MusicChangeCallback {
    fun onMusicChange(position: Int, index: Int)
}

interface StatusChangeCallback {
    fun onStatusChange(status: Int)
}
