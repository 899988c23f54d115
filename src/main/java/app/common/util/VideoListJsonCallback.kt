/*
 * Converts picked videos into a JSON array string for a suspended caller. Each entry holds only
 * the size as a string and the encoded video data. The continuation is resumed once, from onResult
 * or onCancel.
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

class VideoListJsonCallback(private val continuation: Continuation<String>) :
    OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        val resultArr = JSONArray()
        result?.let {
            it.forEach { item ->
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("size", (item?.size ?: 0L).toString())
                    // A null item gives the encoder an empty path, and the returned value is
                    // stored unchecked.
                    jsonObject.put("videoData", MediaEncoder.encodeVideo(item?.realPath ?: ""))
                    resultArr.put(jsonObject)
                } catch (e: JSONException) {
                    // A failed item is skipped and the others are still added.
                    e.printStackTrace()
                }
            }
        }
        // No added items gives "". Two videos give "[{size,videoData},{size,videoData}]".
        continuation.resume(if (resultArr.length() == 0) "" else resultArr.toString())
    }

    override fun onCancel() {
        continuation.resume("")
    }
}
