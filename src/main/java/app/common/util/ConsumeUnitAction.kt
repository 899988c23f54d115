package app.common.util

/**
 * Ignores the value it receives
 *
 */
object ConsumeUnitAction : (Any?) -> Unit {
    /**
     * Accepts any value, including null, and does nothing with it.
     */
    override fun invoke(t: Any?) {

    }
}
