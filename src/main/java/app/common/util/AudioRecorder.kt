/*
 * Keeps one recorder per process, built on the application context, and reads back the duration it
 * holds.
 */
package app.common.util

import android.content.Context

/**
 * The shared recorder; the app reaches only the duration of its last recording, which no code
 * here starts yet.
 */
class AudioRecorder private constructor(private val context: Context) {
    private var duration = 0L

    fun getDuration(): Long = duration

    /**
     * onRecordStart comes with no arguments; onRecordFinish gets the recording's path, which may
     * be null.
     */
    interface RecordListener {
        fun onRecordFinish(path: String?)

        fun onRecordStart()
    }

    companion object {
        private var instance: AudioRecorder? = null

        /**
         * The first caller creates the instance; later calls get that same one whatever context
         * they pass.
         */
        fun getInstance(context: Context): AudioRecorder =
            instance ?: AudioRecorder(context.applicationContext).also { instance = it }
    }
}
