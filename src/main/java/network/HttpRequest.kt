/*
 * Sends requests on DownloadManager's shared OkHttp client and hands back a body string or an
 * error on the main thread. sendRequest builds and enqueues the call, request adds JSON parsing of
 * the body into a class, and checkVersion reads the checkVersion api from the main JSON config and
 * sends the app's platform and version to it. A url that OkHttp cannot parse fails at once through
 * onError, in the caller's thread.
 */
package network

import android.os.Handler
import android.os.Looper
import com.zenbefen.android.lib_architecture.framework.AppConfigManager
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.VersionUpdateBean
import app.common.util.DeviceUtils
import download.DownloadManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import tools.JsonUtils
import java.io.IOException

/**
 * The app's requests on OkHttp: GET sends the params in the query, other methods as a form. The
 * answer or the error comes back on the main thread.
 */
object HttpRequest {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun sendRequest(
        url: String,
        method: String,
        params: Map<String, String>,
        onNext: (String) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val request = try {
            // The method is uppercased first, so "get" also takes the query branch in build.
            build(url, method.uppercase(), params)
        } catch (e: IllegalArgumentException) {
            // toHttpUrl and Request.Builder.url throw IllegalArgumentException for a bad url, and
            // method() throws it for HEAD, which may not carry a form. This is the only place
            // where onError runs synchronously.
            onError(e)
            return
        }
        DownloadManager.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read, and the response closed, on OkHttp's thread before the post,
                // because a body cannot be read after it is closed. A non-2xx answer leaves null.
                val body = response.use { if (it.isSuccessful) it.body!!.string() else null }
                mainHandler.post {
                    // A non-2xx code becomes an IOException naming the code and the url, such as
                    // HTTP 404 followed by the url.
                    if (body == null) onError(IOException("HTTP ${response.code}: $url")) else onNext(body)
                }
            }
        })
    }

    /** The JSON answer comes back as an instance of [clazz]. */
    fun <T> request(
        url: String,
        method: String,
        params: Map<String, String>,
        clazz: Class<T>,
        onNext: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        sendRequest(url, method, params, { body ->
            val result = runCatching { JsonUtils.fromJson(body, clazz) }
            result.onSuccess(onNext).onFailure(onError)
        }, onError)
    }

    /** Asks the config's api.checkVersion whether this version has an update. */
    fun checkVersion(onNext: (VersionUpdateBean) -> Unit, onError: (Throwable) -> Unit) {
        val model = AppConfigManager.getMainJsonModel()
        // Each step may be null: a missing model, api object or checkVersion member all end in the
        // configuration error below.
        val entry = model?.api?.let { JsonUtils.getMember(it, "checkVersion") }
        // The member is parsed as an Api, whose api field supplies the host, path and method used
        // below.
        val address = entry?.let { JsonUtils.fromJsonTree(it, Api::class.java).api }
        if (address == null) {
            onError(IllegalStateException("api.checkVersion is not configured"))
            return
        }
        // The program type is fixed, and a missing appVersion sends an empty version.
        val params = mapOf(
            "program_type" to "Android",
            "program_version" to (model.basicInfo?.appVersion ?: "")
        )
        // With no method configured, the check is a GET, so both params go in the query.
        request(
            DeviceUtils.buildUrl(address.host, address.path), address.method ?: "GET", params,
            VersionUpdateBean::class.java, onNext, onError
        )
    }

    private fun build(url: String, method: String, params: Map<String, String>): Request =
        if (method == "GET") {
            val httpUrl = url.toHttpUrl().newBuilder()
            // addQueryParameter percent-encodes keys and values and keeps any query already in the
            // url.
            params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v) }
            Request.Builder().url(httpUrl.build()).build()
        } else {
            val form = FormBody.Builder()
            params.forEach { (k, v) -> form.add(k, v) }
            // The form body is form-url-encoded; with no params it is an empty form, not a missing
            // body.
            Request.Builder().url(url).method(method, form.build()).build()
        }
}
