package bridge

import android.content.Context

/**
 * The statistic SDK's delegate; nothing in the app says more of it than its context.
 */
class StatisticDelegate(val context: Context)
