package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.HistorySeriesDetailBean

/** The episodes of one series watched in a period (GrowthReportSeriesDetailActivity). */
interface GrowthReportContract {

    interface Presenter {
        /** Page [pageNo] of the episodes watched from [startTime] to [endTime] ("yyyy-MM-dd"). */
        fun loadSeriesDetail(seriesId: Int, pageNo: Int, startTime: String, endTime: String)
    }

    interface View2 {
        fun onSeriesDetailLoaded(historySeriesBean: HistorySeriesDetailBean)

        fun showError(type: Int, message: String)
    }
}
