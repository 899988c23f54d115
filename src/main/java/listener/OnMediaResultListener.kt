package listener

typealias OnMediaResultListener<T> = com.luck.picture.lib.interfaces.OnResultCallbackListener<T>
