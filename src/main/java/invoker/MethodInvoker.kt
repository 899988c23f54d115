/*
 * Holds one invoker for the whole process. register replaces any earlier one, and current can be
 * read anywhere but set only through register. It stays null until the first register.
 */
package invoker

/**
 * The app's calls to the Flutter side go through the registered invoker.
 */
interface MethodInvoker {
    fun invokeMethod(method: String, arguments: Any?, success: (Any) -> Unit)

    companion object {
        var current: MethodInvoker? = null
            private set

        fun register(invoker: MethodInvoker) {
            current = invoker
        }
    }
}
