/*
 * Moves a download from request to observer in three steps. execute calls onSubscribe at once.
 * fetch runs the call and the transformer inside runCatching, so anything thrown becomes a failed
 * Result. deliver turns that Result into onNext and then onComplete, or onError alone. download
 * only adds a log line of the source and always uses the default Network thread name. HttpRequest
 * also sends its calls on the shared client.
 */
package download

import android.os.Handler
import android.os.Looper
import logger.AppLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import request.DownloadRequest
import request.DownloadRequestConfig
import java.io.IOException
import kotlin.concurrent.thread

/**
 * The app's downloader on OkHttp (http.HttpManager is the same one): it fetches the request's
 * url, hands the body to the config's transformer and reports the result to the config's
 * observer. A sync request reports in the caller's thread before it returns; any other fetches on
 * a worker thread and reports on the main thread.
 */
object DownloadManager {
    val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> execute(
        request: DownloadRequest,
        config: DownloadRequestConfig<T>,
        downloadThread: DownloadThread = DownloadThread.Network
    ) {
        val observer = config.downloadObserver
        // onSubscribe always runs in the caller's thread, before the fetch starts, in both modes.
        observer.onSubscribe()
        if (request.isSync) {
            deliver(fetch(request, config), observer)
        } else {
            // Each async request starts a new thread named after the enum constant; no pool is
            // used.
            thread(name = downloadThread.name) {
                val result = fetch(request, config)
                // The Result is computed on the worker, and only delivery is posted, so the
                // observer never runs on the worker thread.
                mainHandler.post { deliver(result, observer) }
            }
        }
    }

    fun <T> download(request: DownloadRequest, config: DownloadRequestConfig<T>, source: DownloadSource) {
        AppLogger.debug("DownloadManager", "download from $source: ${request.url}")
        execute(request, config)
    }

    private fun <T> fetch(request: DownloadRequest, config: DownloadRequestConfig<T>): Result<T> = runCatching {
        // use closes the response, and its body with it, once the transformer returns, so the
        // transformer must read everything it needs before returning.
        client.newCall(Request.Builder().url(request.url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: ${request.url}")
            // A null body throws NullPointerException, which runCatching turns into onError just
            // like an HTTP failure.
            config.transformer.apply(response.body!!)
        }
    }

    private fun <T> deliver(result: Result<T>, observer: DownloadObserver<T>) {
        result.onSuccess {
            observer.onNext(it)
            observer.onComplete()
        }.onFailure { observer.onError(it) }
    }
}

/** Reports a download; only onNext must be given. */
fun interface DownloadObserver<T> {
    fun onSubscribe() {}

    fun onNext(t: T)

    fun onError(e: Throwable) {}

    fun onComplete() {}
}

/** Turns the downloaded body into the result. */
fun interface Transformer<I, O> {
    fun apply(input: I): O
}

/**
 * Only the name is used: execute gives it to the worker thread.
 */
enum class DownloadThread {
    Network
}

/**
 * Only read by download's log line.
 */
enum class DownloadSource {
    Network
}
