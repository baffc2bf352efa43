package common

import com.vivo.childrenmode.common.analytics.report.ReportManager

/**
 * Reports how the network dialog was closed ([result]) and what opened it ([trigger]), through
 * [ReportManager].
 */
object DataReporter {

    @JvmStatic
    fun reportNetworkDialog(result: String, trigger: String) {
        ReportManager.getInstance().onEvent("network_dialog", mapOf("result" to result, "trigger" to trigger))
    }
}
