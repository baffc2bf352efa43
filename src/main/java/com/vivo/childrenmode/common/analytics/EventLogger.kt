package com.vivo.childrenmode.common.analytics

import com.vivo.childrenmode.common.analytics.report.ReportManager

/**
 * Reports one event with an id the caller gives (e.g. "10037_2_3") and one value, through
 * [ReportManager]. The three names do the same.
 */
object EventLogger {

    @JvmStatic
    fun report(id: String, value: String) {
        ReportManager.getInstance().onEvent(id, mapOf("value" to value))
    }

    @JvmStatic
    fun reportEvent(id: String, value: String) = report(id, value)

    @JvmStatic
    fun logEvent(id: String, value: String) = report(id, value)
}
