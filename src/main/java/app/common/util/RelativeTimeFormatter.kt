/*
 * Turns a millisecond timestamp into a Chinese relative label measured against local midnight.
 * Times since midnight show whole hours or minutes ago, or "just now"; the previous day shows
 * "yesterday HH:mm"; anything older shows "MM-dd HH:mm".
 */
package app.common.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * 将时间戳格式化为相对时间显示
 *
 */
object RelativeTimeFormatter {

    @SuppressLint("SimpleDateFormat")
    fun formatTimestamp(timestamp: Long): String {
        val systemCurrentTime = System.currentTimeMillis()
        val diff = timestamp - systemCurrentTime

        val nowDate = Date(systemCurrentTime)
        // Seconds elapsed since local midnight, read through the deprecated Date getters in the
        // default time zone.
        val seconds = (nowDate.hours * 60 * 60) + (nowDate.minutes * 60) + nowDate.seconds
        // This equals timestamp minus today's midnight. Example: at 10:00 a timestamp from 08:30
        // gives diff -5,400,000 plus 36,000,000, which is 30,600,000 ≥ 0, so it counts as today;
        // 5,400,000 > 3,600,000 then gives "1小时前" by integer division.
        val todayEarlyTimeMillis = diff  + (seconds * 1000)

        return when {
            todayEarlyTimeMillis >= 0L -> {

                val temp = abs(diff)
                when {
                    temp > 3600000L -> "${(temp / 3600000L)}小时前"
                    temp > 60000L -> "${(temp / 60000L)}分钟前"
                    else -> "刚刚"
                }
            }

            // This range is the 24 hours before today's midnight, so it matches exactly the
            // previous calendar day.
            todayEarlyTimeMillis in (-86400000L)..-1L -> {
                val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
                val dateString = formatter.format(Date(timestamp))
                "昨天 $dateString"
            }

            else -> {
                val formatter = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                formatter.format(Date(timestamp))
            }
        }
    }
}
