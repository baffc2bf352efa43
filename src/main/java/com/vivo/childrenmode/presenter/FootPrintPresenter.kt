/*
 * Each load packs its arguments into a query map, sends one GET through ContentNetClient with the
 * bean class to parse into, and passes the outcome to the view. A parsed bean goes to a loaded
 * callback, and an error goes to a failure callback. No state is kept, so calls may repeat or
 * overlap, and the view gets the answers in the order they arrive.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.report.HistoryReportsBean
import com.vivo.childrenmode.bean.report.HistorySeriesBean
import com.vivo.childrenmode.contract.FootPrintContract
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback

/** Asks the content server for the signed-in child's past reports and watched series. */
class FootPrintPresenter(context: Context, private val view: FootPrintContract.ReportView) : FootPrintContract.Presenter {

    override fun loadReports(startTime: String, endTime: String, month: String, pageNo: Int, pageSize: Int) {
        val params = mapOf("startTime" to startTime, "endTime" to endTime, "month" to month, "pageNo" to pageNo, "pageSize" to pageSize)
        ContentNetClient.get("report/history", params, HistoryReportsBean::class.java, object : ResponseCallback {
            // If the response is not a HistoryReportsBean, this cast throws ClassCastException.
            override fun onResponse(responseBean: Any) = view.onHistoryReportsLoaded(responseBean as HistoryReportsBean)

            override fun onError(errorCode: Int, message: String?) = view.onRequestFailed(errorCode, message)
        })
    }

    override fun loadHistorySeries(pageNo: Int, pageSize: Int, startTime: String, endTime: String) {
        val params = mapOf("pageNo" to pageNo, "pageSize" to pageSize, "startTime" to startTime, "endTime" to endTime)
        ContentNetClient.get("report/footprint", params, HistorySeriesBean::class.java, object : ResponseCallback {
            override fun onResponse(responseBean: Any) = view.onHistorySeriesLoaded(responseBean as HistorySeriesBean)

            // A null message reaches showError as an empty string, while loadReports passes it to
            // onRequestFailed unchanged.
            override fun onError(errorCode: Int, message: String?) = view.showError(errorCode, message ?: "")
        })
    }
}
