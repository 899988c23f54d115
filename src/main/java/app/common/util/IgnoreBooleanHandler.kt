/*
 * A shared function object that ignores any boolean result it receives.
 */
package app.common.util

/**
 * Ignore boolean
 *
 */
object IgnoreBooleanHandler : (Boolean) -> Unit {
    override fun invoke(t: Boolean) {}
}
