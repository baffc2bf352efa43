package com.vivo.childrenmode.util

import android.content.Context
import com.vivo.childrenmode.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Time arithmetic and the ways the app writes a time: server time strings, clock-style lengths
 * ("05:09", "1:02:03") and hour/minute lengths ("1 h 30 min").
 */
object TimeUtils {
    private const val TAG = "TimeUtils"

    /** The shape of the server's time strings (an order's createTime, a list's timestampStr). */
    private const val SERVER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val DAY_PATTERN = "yyyy-MM-dd"

    private const val MINUTES_PER_HOUR = 60
    private const val MILLIS_PER_MINUTE = 60_000L

    /**
     * Milliseconds from [startTime] to [endTime], both server time strings. A string that is
     * missing or not in the server's shape gives 0.
     */
    @JvmStatic
    fun diffTime(startTime: String?, endTime: String?): Long {
        val start = parseServerTime(startTime) ?: return 0L
        val end = parseServerTime(endTime) ?: return 0L
        return end - start
    }

    /** Same as [diffTime]. */
    @JvmStatic
    fun timeDifference(startTime: String?, endTime: String?): Long = diffTime(startTime, endTime)

    /** Writes an absolute time (epoch milliseconds) as a server time string. */
    @JvmStatic
    fun formatTime(timeMillis: Long): String {
        return SimpleDateFormat(SERVER_TIME_PATTERN, Locale.US).format(timeMillis)
    }

    /**
     * A length in seconds as a clock: "mm:ss", or "h:mm:ss" from one hour on. For example 309 is
     * "05:09" and 3723 is "1:02:03". A negative length counts as 0.
     */
    @JvmStatic
    fun formatTime(seconds: Int): String {
        val total = Math.max(seconds, 0)
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val secs = total % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, secs)
        }
    }

    /**
     * A length in minutes as hours and minutes: "45 min", "2 h", "1 h 30 min".
     */
    @JvmStatic
    fun formatTime(context: Context, minutes: Int): String {
        val hours = minutes / MINUTES_PER_HOUR
        val rest = minutes % MINUTES_PER_HOUR
        return when {
            hours == 0 -> context.getString(R.string.time_format_minutes, rest)
            rest == 0 -> context.getString(R.string.time_format_hours, hours)
            else -> context.getString(R.string.time_format_hours_minutes, hours, rest)
        }
    }

    /** A daily time limit in minutes, written as [formatTime] does. */
    @JvmStatic
    fun formatTimeLimit(context: Context, minutes: Int): String = formatTime(context, minutes)

    /** An app's daily limit in minutes, written as [formatTime] does. */
    @JvmStatic
    fun formatDailyLimit(context: Context, minutes: Int): String = formatTime(context, minutes)

    /**
     * A remaining length in milliseconds as a clock (see [formatTime] for seconds); the seconds
     * are cut, not rounded, and a length past zero shows as "00:00".
     */
    @JvmStatic
    fun formatDuration(durationMillis: Long): String {
        return formatTime((Math.max(durationMillis, 0L) / 1000L).toInt())
    }

    /** A used length in milliseconds as hours and minutes; the part under a minute is cut. */
    @JvmStatic
    fun formatDuration(context: Context, durationMillis: Long): String {
        return formatTime(context, (Math.max(durationMillis, 0L) / MILLIS_PER_MINUTE).toInt())
    }

    /** Moves [calendar] to 00:00:00.000 of its day and returns that time. */
    @JvmStatic
    fun getDayStartMillis(calendar: Calendar): Long {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /** Today's date as "yyyy-MM-dd", e.g. to remember on which day something was done. */
    @JvmStatic
    fun getToday(): String {
        return SimpleDateFormat(DAY_PATTERN, Locale.US).format(System.currentTimeMillis())
    }

    private fun parseServerTime(time: String?): Long? {
        if (time == null) {
            return null
        }
        return try {
            SimpleDateFormat(SERVER_TIME_PATTERN, Locale.US).parse(time)?.time
        } catch (e: ParseException) {
            LogUtil2.w(TAG, "not a server time: $time")
            null
        }
    }

    /** Parts of the current date and the year-month key used to filter reports. */
    object DateFormatter {

        /** The current value of a Calendar field, e.g. Calendar.YEAR; Calendar.MONTH is 0-based. */
        @JvmStatic
        fun getDatePart(field: Int): Int = Calendar.getInstance().get(field)

        /** "yyyy-MM" from a year and a 0-based month as date pickers report it: (2020, 0) is "2020-01". */
        @JvmStatic
        fun formatYearMonth(year: Int, monthOfYear: Int): String {
            return String.format(Locale.US, "%04d-%02d", year, monthOfYear + 1)
        }
    }
}
