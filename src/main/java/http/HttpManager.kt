package http

import download.DownloadManager
import request.DownloadRequest
import request.DownloadRequestConfig

typealias DownloadObserver<T> = download.DownloadObserver<T>
typealias Transformer<I, O> = download.Transformer<I, O>
typealias DownloadThread = download.DownloadThread

object HttpManager {
    fun <T> download(request: DownloadRequest, config: DownloadRequestConfig<T>, thread: DownloadThread) =
        DownloadManager.execute(request, config, thread)

    fun execute(request: DownloadRequest) = DownloadManager.execute(request)
}
