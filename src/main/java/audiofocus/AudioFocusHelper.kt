/*
 * Wraps AudioManager's older focus calls for the music stream, requesting permanent focus
 * (AUDIOFOCUS_GAIN).
 */
package audiofocus

import android.content.Context
import android.media.AudioManager

/** Takes and gives back the audio focus of the music stream. */
@Suppress("DEPRECATION")
class AudioFocusHelper(context: Context, private val listener: AudioManager.OnAudioFocusChangeListener) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * True only when focus is granted; a failed request gives false.
     */
    fun requestAudioFocus(focusListener: AudioManager.OnAudioFocusChangeListener = listener): Boolean =
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(listener)
    }
}
