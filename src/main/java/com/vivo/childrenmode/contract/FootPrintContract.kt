package com.vivo.childrenmode.contract

import android.graphics.Bitmap
import com.vivo.childrenmode.bean.report.HistoryReportsBean
import com.vivo.childrenmode.bean.report.HistorySeriesBean
import com.vivo.childrenmode.bean.report.RecommendSeriesBean
import com.vivo.childrenmode.bean.report.WeekReportBean

/**
 * The growth report's history: past weekly reports (GrowthPastReportActivity) and the series
 * watched in a period (GrowthReportFootPrintActivity). One view contract serves both screens; each
 * overrides what it shows, the rest do nothing.
 */
interface FootPrintContract {

    interface Presenter {
        /** Page [pageNo] of past reports, [pageSize] a page; [month] ("yyyy-MM") or "" for all. */
        fun loadReports(startTime: String, endTime: String, month: String, pageNo: Int, pageSize: Int)

        /** Page [pageNo] of the series watched from [startTime] to [endTime] ("yyyy-MM-dd"). */
        fun loadHistorySeries(pageNo: Int, pageSize: Int, startTime: String, endTime: String)
    }

    interface ReportView {
        fun onHistoryReportsLoaded(historyReportsBean: HistoryReportsBean) {}

        /** Past reports could not be had. */
        fun onRequestFailed(errorCode: Int, message: String?) {}

        fun onHistorySeriesLoaded(historySeriesBean: HistorySeriesBean) {}

        /** Watched series could not be had. */
        fun showError(type: Int, message: String) {}

        fun onWeekReportItem(itemPosition: Int, weekReport: WeekReportBean) {}

        fun onBitmapLoaded(bitmap: Bitmap, nickName: String, isEnabled: Boolean) {}

        fun onRecommendSeriesLoaded(recommendSeriesBean: RecommendSeriesBean) {}

        fun onWeekReportUpdated(weekReport: WeekReportBean, isTestWeekReportDate: Boolean) {}

        fun onFlagChanged(isDefWave: Boolean) {}

        fun onEnabledChanged(isActivated: Boolean) {}

        fun setEmpty(empty: Boolean) {}

        fun setRefreshing(refreshing: Boolean) {}

        fun onHistoryReports(historyReportsBean: HistoryReportsBean) {}

        fun onRecommendSeries(recommendSeriesBean: RecommendSeriesBean) {}

        fun onWeekReportLoaded(weekReportBean: WeekReportBean, refresh: Boolean) {}

        fun onWeekReport(type: Int, weekReportBean: WeekReportBean) {}

        fun onAvatarLoaded(bitmap: Bitmap, nickName: String, success: Boolean) {}
    }
}
