/*
 * Tells whether this code runs in the named process by comparing that name with the current
 * process's name.
 */
package process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.zenbefen.android.lib_base.base.BaseApplication

object ProcessChecker {
    fun isCurrentProcess(name: String): Boolean = currentProcessName() == name

    private fun currentProcessName(): String? {
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName()
        // Before API 28 the name is found among the running processes by pid; when none matches,
        // the result is false.
        val manager = BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}
