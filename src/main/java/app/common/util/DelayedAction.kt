package app.common.util

import ng.b_2
import og.g_2
import og.k_2
import og.l_2
import pg.c_2
import dh.a_2
import java.util.concurrent.TimeUnit

/**
 * 定时任务的工具类
 *
 */
class DelayedAction {
    /**
     * Holds only the latest subscription; a second schedule call replaces it, and the earlier one
     * can no longer be disposed here.
     */
    private var disposable: c_2? = null

    fun disposeTask() {
        // Before any schedule call this is null, and nothing happens.
        if (disposable?.c() == false) {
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
        subscribeOn: l_2 = a_2.b(),
        observeOn: l_2 = b_2.e()
    ) {
        // delayTime is read as milliseconds.
        g_2.o(delayTime, TimeUnit.MILLISECONDS)
            .n(subscribeOn)
            .g(observeOn)
            .a(object : k_2<Long> {
                override fun d(disposable: c_2) {
                    this@DelayedAction.disposable = disposable
                }

                override fun a(t: Long) {
                    action()
                }

                override fun b(e: Throwable) {
                    disposeTask()
                }

                override fun onComplete() {
                    disposeTask()
                }

            })
    }

}
