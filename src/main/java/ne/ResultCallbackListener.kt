package ne

typealias ResultCallbackListener<T> = com.luck.picture.lib.interfaces.OnResultCallbackListener<T>
