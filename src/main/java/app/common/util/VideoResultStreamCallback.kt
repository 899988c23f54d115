package app.common.util

import com.luck.picture.lib.entity.LocalMedia
import listener.OnMediaResultListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.MediaEncoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes with the JSON object of each selected video
 */
class VideoResultStreamCallback(private val continuation: Continuation<String>) :
    OnMediaResultListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        val jsonArray = JSONArray()
        result?.let {
            it.forEach { item ->
                val jsonObject = JSONObject()
                try {
                    // Size is stored as a string; a null item gives "0".
                    jsonObject.put("size", (item?.size ?: 0L).toString())
                    // A null item or path becomes an empty string before encoding.
                    jsonObject.put("videoData", MediaEncoder.encodeVideo(item?.realPath ?: ""))
                    jsonArray.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    continuation.resume("")
                }
                continuation.resume(jsonObject.toString())
            }
        }
    }

    override fun onCancel() {
        // Cancelling resumes with an empty string instead of a video object.
        continuation.resume("")
    }
}
