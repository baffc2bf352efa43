package com.vivo.childrenmode.app_baselib.dataReport

import com.vivo.childrenmode.common.analytics.report.ReportManager

/**
 * Data reporting on the licence screen: [reset] is called once the user agreed to the licence.
 */
class DataReportManager private constructor() {

    /** Drops the events held from before the agreement and starts reporting. */
    fun reset() {
        ReportManager.getInstance().reset()
    }

    companion object {
        private val instance = DataReportManager()

        @JvmStatic
        fun getInstance(): DataReportManager = instance
    }
}
