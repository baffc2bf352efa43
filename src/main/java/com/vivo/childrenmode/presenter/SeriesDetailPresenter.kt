/*
 * Sends one request per call to report/series/detail, with the series, the page, 15 items per page
 * and the time range. The response is cast and handed to the view, and errors go to the view with
 * their code.
 */
package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.bean.HistorySeriesDetailBean
import com.vivo.childrenmode.contract.GrowthReportContract
import com.vivo.childrenmode.net.ContentNetClient
import com.vivo.childrenmode.net.callback.ResponseCallback

/** Asks the content server for the episodes of a series the signed-in child watched, 15 a page. */
class SeriesDetailPresenter(private val view: GrowthReportContract.View2) : GrowthReportContract.Presenter {

    override fun loadSeriesDetail(seriesId: Int, pageNo: Int, startTime: String, endTime: String) {
        val params = mapOf("seriesId" to seriesId, "pageNo" to pageNo, "pageSize" to PAGE_SIZE, "startTime" to startTime, "endTime" to endTime)
        ContentNetClient.get("report/series/detail", params, HistorySeriesDetailBean::class.java, object : ResponseCallback {
            // The response is taken to be a HistorySeriesDetailBean; any other type throws
            // ClassCastException.
            override fun onResponse(responseBean: Any) = view.onSeriesDetailLoaded(responseBean as HistorySeriesDetailBean)

            // A null message reaches the view as an empty string.
            override fun onError(errorCode: Int, message: String?) = view.showError(errorCode, message ?: "")
        })
    }

    companion object {
        const val PAGE_SIZE = 15
    }
}
