/*
 * Re-exports the download types under the http package. download passes straight to
 * DownloadManager.execute with the given thread name, while execute makes no network call at all.
 */
package http

import download.DownloadManager
import request.DownloadRequest
import request.DownloadRequestConfig
import support.SpUtils

typealias DownloadObserver<T> = download.DownloadObserver<T>
typealias Transformer<I, O> = download.Transformer<I, O>
typealias DownloadThread = download.DownloadThread

object HttpManager {
    fun <T> download(request: DownloadRequest, config: DownloadRequestConfig<T>, thread: DownloadThread) =
        DownloadManager.execute(request, config, thread)

    /** Records a value in the app's preferences: the request's url is its key, its saveDirectory the value. */
    fun execute(request: DownloadRequest) = SpUtils.putString(request.url, request.saveDirectory.orEmpty())
}
