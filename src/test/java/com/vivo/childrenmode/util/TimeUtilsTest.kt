/*
 * Tests TimeUtils: differences between "yyyy-MM-dd HH:mm:ss" strings, absolute times written back
 * in that form, clock-style and hour/minute texts for lengths, and day starts.
 */
package com.vivo.childrenmode.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {

    @Test
    fun differenceOfServerTimes() {
        // The first time is subtracted from the second: 12 min 5 s is 725,000 ms.
        assertEquals(12 * 60_000L + 5_000L, TimeUtils.diffTime("2023-05-01 10:00:00", "2023-05-01 10:12:05"))
        // Across midnight and a month end the difference is still one second, negative because the
        // later time comes first.
        assertEquals(-1_000L, TimeUtils.timeDifference("2023-05-01 00:00:00", "2023-04-30 23:59:59"))
        // Null or unparsable input gives 0 rather than throwing.
        assertEquals(0L, TimeUtils.diffTime(null, "2023-05-01 10:00:00"))
        assertEquals(0L, TimeUtils.diffTime("not a time", "2023-05-01 10:00:00"))
    }

    @Test
    fun absoluteTimeWritesAsServerTime() {
        // Parsed in the default time zone, so the round trip requires formatTime(Long) to write in
        // that zone as well.
        val millis = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2023-05-01 10:30:00")!!.time
        assertEquals("2023-05-01 10:30:00", TimeUtils.formatTime(millis))
        assertEquals("2023-05-01 10:30:30", TimeUtils.formatTime(millis + 30_000L))
    }

    @Test
    fun clockStyleLengths() {
        // The Int overload takes seconds: 309 s gives "05:09", and 3723 s gives an unpadded hour,
        // "1:02:03".
        assertEquals("05:09", TimeUtils.formatTime(309))
        assertEquals("1:02:03", TimeUtils.formatTime(3723))
        assertEquals("00:00", TimeUtils.formatTime(-4))
        // Milliseconds here: 1,799,999 ms is 1799.999 s, which is cut to 29:59 and not rounded up
        // to 30:00.
        assertEquals("29:59", TimeUtils.formatDuration(1_799_999L))
        assertEquals("00:00", TimeUtils.formatDuration(-20_000L))
    }

    @Test
    fun hourAndMinuteLengths() {
        // The expected texts assume the default English string resources.
        val context = RuntimeEnvironment.getApplication()
        assertEquals("45 min", TimeUtils.formatTime(context, 45))
        assertEquals("2 h", TimeUtils.formatTimeLimit(context, 120))
        assertEquals("1 h 30 min", TimeUtils.formatDailyLimit(context, 90))
        // 61 min 59 s gives "1 h 1 min": the seconds are dropped.
        assertEquals("1 h 1 min", TimeUtils.formatDuration(context, 61 * 60_000L + 59_000L))
    }

    @Test
    fun dayStartAndYearMonth() {
        val calendar = Calendar.getInstance()
        calendar.set(2023, Calendar.MAY, 1, 17, 45, 30)
        val start = TimeUtils.getDayStartMillis(calendar)
        val check = Calendar.getInstance()
        check.timeInMillis = start
        assertEquals(1, check.get(Calendar.DAY_OF_MONTH))
        assertEquals(0, check.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, check.get(Calendar.MINUTE))
        // Milliseconds must be zeroed too, since Calendar.set keeps the ones from getInstance.
        assertEquals(0L, start % 1000)
        // Months are zero-based as in Calendar: 0 gives "01" and DECEMBER (11) gives "12".
        assertEquals("2020-01", TimeUtils.DateFormatter.formatYearMonth(2020, 0))
        assertEquals("2019-12", TimeUtils.DateFormatter.formatYearMonth(2019, Calendar.DECEMBER))
    }
}
