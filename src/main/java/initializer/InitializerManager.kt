/*
 * Collects BaseInitializer instances and runs them in one pass. register skips an initializer
 * already in the list, judged by equals. initializeAll first calls AppBootstrap.init. It then runs
 * main-process-only initializers inline when the process check passes, and after the loop runs the
 * rest in registration order.
 */
package initializer

import process.ProcessChecker
import com.zenbefen.android.lib_base.base.BaseApplication
import com.zenbefen.android.lib_base.base.BaseInitializer
import bootstrap.AppBootstrap

object InitializerManager {

    private val initializers: MutableList<BaseInitializer> = mutableListOf()

    fun register(initializer: BaseInitializer) {
        if (!initializers.contains(initializer)) {
            initializers.add(initializer)
        }
    }

    fun initializeAll() {
        AppBootstrap.init(BaseApplication.getInstance())

        val backgroundInitializers = mutableListOf<BaseInitializer>()

        // 仅主进程的初始化器在主进程中立即执行，其余的在之后统一执行
        initializers.forEach {
            if (it.onlyInitializeInMainProcess() && ProcessChecker.isCurrentProcess("com.hmas.ijjnews")) {
                it.initializeInternal(BaseApplication.getInstance())
                return@forEach
            }

            // A main-process-only initializer reaching here in another process is dropped, not
            // deferred. Deferring the others means every main-only initializer runs before any of
            // them.
            if (!it.onlyInitializeInMainProcess()) {
                backgroundInitializers.add(it)
            }
        }

        backgroundInitializers.forEach {
            it.initializeInternal(BaseApplication.getInstance())
        }
    }
}
