package com.vivo.childrenmode.common.analytics

import android.os.SystemClock
import com.vivo.childrenmode.common.analytics.report.ReportManager

/**
 * Times how long something takes: [startTiming] notes the start under a key, [endTiming] reports
 * the time since then as an event with that key as its id.
 */
object Analytics {
    private val startTimes = HashMap<String, Long>()

    @JvmStatic
    fun startTiming(key: String) {
        synchronized(startTimes) {
            startTimes[key] = SystemClock.elapsedRealtime()
        }
    }

    /** Reports the milliseconds since [startTiming] of [key], for the tab [tabId]; nothing if not started. */
    @JvmStatic
    fun endTiming(key: String, tabId: Int) {
        val start = synchronized(startTimes) { startTimes.remove(key) } ?: return
        ReportManager.getInstance().onEvent(key, mapOf(
            "duration" to (SystemClock.elapsedRealtime() - start).toString(),
            "tab_id" to tabId.toString()))
    }
}
