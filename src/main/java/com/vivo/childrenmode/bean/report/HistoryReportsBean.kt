/*
 * Plain holder for one page of history reports: the total count, page number and page size, plus a
 * map from a string key to lists of WeekReportBean. toString lists all four fields.
 */
package com.vivo.childrenmode.bean.report

/**
 * 历史报告
 */
data class HistoryReportsBean(var totalCount: Int = 0, var pageNo: Int = 0, var pageSize: Int = 0, var historyReports: Map<String, List<WeekReportBean>>? = null) {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("HistoryReportsBean{")
                .append("totalCount=").append(totalCount)
                .append(", pageNo=").append(pageNo)
                .append(", pageSize=").append(pageSize)
                .append(", historyReport=").append(historyReports)
                .append('}')
        return sb.toString()
    }
}
