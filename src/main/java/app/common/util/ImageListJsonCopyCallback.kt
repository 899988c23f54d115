/*
 * Builds the same JSON as ImageListJsonCallback from a picker result and resumes its continuation
 * once. The result is an array of objects with filePath, name, size as a string, mime type and
 * imageData, or "" on cancel or when no item was added.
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

class ImageListJsonCopyCallback(private val continuation: Continuation<String>) :
    OnResultCallbackListener<LocalMedia> {
    override fun onResult(result: ArrayList<LocalMedia>?) {
        val resultArr = JSONArray()

        result?.let {
            it.forEach { media ->
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("filePath", media?.realPath ?: "")
                    jsonObject.put("name", media?.fileName ?: "")
                    jsonObject.put("size", (media?.size ?: 0L).toString())
                    jsonObject.put("type", media?.mimeType ?: "")
                    jsonObject.put("imageData", media?.let {
                        // The encoder runs only for a non-blank realPath. A blank path or a null
                        // encoding stores "".
                        if (it.realPath.isBlank())
                            ""
                        else
                            MediaEncoder.encodeImage(media.realPath) ?: ""
                    } ?: "")
                    resultArr.put(jsonObject)
                } catch (e: JSONException) {
                    // The failed item is left out, but the remaining items are still processed.
                    e.printStackTrace()
                }
            }
        }

        // An empty array resumes with "", so callers check for an empty string rather than "[]".
        continuation.resume(if (resultArr.length() == 0) "" else resultArr.toString())
    }

    override fun onCancel() {
        continuation.resume("")
    }
}
