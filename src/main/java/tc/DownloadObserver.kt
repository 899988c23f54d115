package tc

typealias DownloadObserver<T> = download.DownloadObserver<T>
