/*
 * A shared function object that ignores any throwable it receives.
 */
package app.common.util

/**
 * Ignore throwable
 *
 */
object IgnoreThrowableHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
