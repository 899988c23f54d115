/*
 * Runs one callback once after a delay in milliseconds using an RxJava timer, scheduled on one
 * scheduler and delivered on another (io and the Android main thread by default). The subscription
 * handle is kept in a single field so disposeTask can cancel a pending action. Each schedule call
 * overwrites that handle, so only the most recent timer can be cancelled.
 */
package app.common.util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 定时任务的工具类
 *
 */
class DelayedAction {
    private var disposable: Disposable? = null

    /**
     * Cancels the stored timer if one exists and is not yet disposed; with nothing scheduled, or
     * when called twice, it does nothing.
     */
    fun disposeTask() {
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

    /**
     * 开启定时任务
     *
     * @param action 需要执行的事件
     * @param delayTime 延迟的时间（毫秒）
     */
    fun schedule(
        action: () -> Unit,
        delayTime: Long,
        subscribeOn: Scheduler = Schedulers.io(),
        observeOn: Scheduler = AndroidSchedulers.mainThread()
    ) {
        Observable.timer(delayTime, TimeUnit.MILLISECONDS)
            .subscribeOn(subscribeOn)
            .observeOn(observeOn)
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(disposable: Disposable) {
                    // Kept so that disposeTask can stop the timer before onNext runs the action.
                    this@DelayedAction.disposable = disposable
                }

                override fun onNext(t: Long) {
                    action()
                }

                override fun onError(e: Throwable) {
                    disposeTask()
                }

                // The timer emits once and then completes, so the handle is disposed right after
                // the action runs.
                override fun onComplete() {
                    disposeTask()
                }

            })
    }

}
