package com.midero.toolkit.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateHelper {
    fun currentDate(): Date = Date()

    /**
     * yyyy-MM-dd, so two dates of the same day compare equal.
     */
    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    fun formatElapsed(millis: Long): String {
        val total = millis / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }

    /**
     * A past moment (epoch ms) as "刚刚", "N分钟前", "N小时前", "N天前" up to a week, then as
     * yyyy-MM-dd HH:mm.
     */
    fun formatRelativeTime(time: Long): String {
        val diff = System.currentTimeMillis() - time
        return when {
            diff < 60_000L -> "刚刚"
            diff < 3_600_000L -> "${diff / 60_000L}分钟前"
            diff < 86_400_000L -> "${diff / 3_600_000L}小时前"
            diff < 7 * 86_400_000L -> "${diff / 86_400_000L}天前"
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))
        }
    }
}
