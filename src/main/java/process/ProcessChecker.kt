package process

import android.app.Application

object ProcessChecker {
    fun isCurrentProcess(name: String): Boolean = Application.getProcessName() == name
}
