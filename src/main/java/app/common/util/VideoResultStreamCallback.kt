/*
 * Bridges the video picker to a suspended caller using a single JSON object rather than an array.
 * Every path through onResult or onCancel resumes the continuation exactly once.
 */
package app.common.util

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import utils.MediaEncoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes once, with the JSON object of the first selected video (the picker allows one), or an
 * empty string when none was selected.
 */
class VideoResultStreamCallback(private val continuation: Continuation<String>) :
    OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        val jsonArray = JSONArray()
        // Returning here keeps the code below from resuming the continuation a second time.
        if (result.isNullOrEmpty()) {
            continuation.resume("")
            return
        }
        result?.let {
            // take(1) limits the work to the first item. With three videos selected, only the
            // first one is encoded.
            it.take(1).forEach { item ->
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("size", (item?.size ?: 0L).toString())
                    jsonObject.put("videoData", MediaEncoder.encodeVideo(item?.realPath ?: ""))
                    jsonArray.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // The return leaves onResult, because forEach is inline. That stops the resume
                    // below from running after this one.
                    continuation.resume("")
                    return
                }
                // The result is the bare object string, such as "{size,videoData}", unlike the
                // array that VideoListJsonCallback returns.
                continuation.resume(jsonObject.toString())
            }
        }
    }

    override fun onCancel() {
        continuation.resume("")
    }
}
