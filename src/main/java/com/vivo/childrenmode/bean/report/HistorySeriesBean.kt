/*
 * Plain holder for one page of series history: the counts, page number, page size, a hasMore flag
 * and the SeriesItemBean list. toString prints every field except hasMore, and it labels the list
 * as data.
 */
package com.vivo.childrenmode.bean.report

/**
 * 历史系列结构体
 */
data class HistorySeriesBean(var totalCount: Int = 0, var pageNo: Int = 0, var pageSize: Int = 0, var hasMore: Boolean = false, var contentList: List<SeriesItemBean>? = null) {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("HistorySeriesBean{")
                .append("totalCount=").append(totalCount)
                .append(", pageNo=").append(pageNo)
                .append(", pageSize=").append(pageSize)
                .append(", data=").append(contentList)
                .append('}')
        return sb.toString()
    }
}
