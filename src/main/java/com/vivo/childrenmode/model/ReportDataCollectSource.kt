/*
 * Collects the values for one exposure report and sends them through ExposureTracker when
 * reportExposed runs, after which it marks the exit report as due and restarts the enter time.
 */
package com.vivo.childrenmode.model

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.common.report.tracker.ExposureTracker

class ReportDataCollectSource {
    /**
     * Fields are sent as strings, and defaults apply when callers leave them unset.
     */
    var anyContent : String = "0"
    var reportTy : String = ""

    var reportTime: String = ""

    // falls back to "5" when set to null or empty
    var source: String? = "5"
            set(s) {
                if (s == null || s.isEmpty()) {
                    field = "5"
                } else {
                    field = s
                }
            }

    /**
     * Each call appends the value and then a "|" separator, so adding "a" and then "b" gives
     * "a|b|".
     */
    private val expArea = StringBuilder()

    var honorId: String?= null

    var from:String = "0"

    var enterTime: Long =0

    var reportExit : Boolean = false

    fun addExpArea(s: String?) {
        expArea.append(s).append("|")
    }

    fun reportExposed(){
        // The e_class extra of the tracked launch intent decides the from value, and a missing
        // tracker or intent yields null.
        val topActivity = ChildrenModeAppLication.getInstance().activityTracker?.getLaunchIntent()?.getStringExtra("e_class")
        if (topActivity == "5"){
            // from switches to "1" only when e_class is "5"; otherwise it keeps whatever value it
            // already had.
            from = "1"
        }
        // The source setter never stores null, so the non-null assertion on source holds.
        ExposureTracker.getInstance().reportExposure(source!!,honorId,anyContent,reportTy,reportTime,from)
        // Sets up the exit report by flagging it and recording the current time as the new enter
        // time.
        reportExit = true
        enterTime = System.currentTimeMillis()
    }
}
