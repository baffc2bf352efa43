/*
 * Holds one page of series detail items with paging counters; hasMore defaults to false.
 */
package com.vivo.childrenmode.bean

data class HistorySeriesDetailBean(
    var totalCount: Int = 0,
    var pageNo: Int = 0,
    var pageSize: Int = 0,
    var hasMore: Boolean = false,
    var contentList: List<SeriesDetailItemBean>? = null
)
