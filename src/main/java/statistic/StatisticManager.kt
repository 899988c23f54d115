/*
 * Keeps one delegate for the whole process; it is null until setup runs, and a later setup
 * replaces it.
 */
package statistic

import bridge.StatisticDelegate

/**
 * Holds the delegate that the statistic SDK reports through, once StatisticSDKInitializer has run.
 */
object StatisticManager {
    var delegate: StatisticDelegate? = null
        private set

    fun setup(delegate: StatisticDelegate) {
        this.delegate = delegate
    }
}
