package com.vivo.childrenmode.bean

/**
 *Description: 视频列表bean
 */
data class VideoMoreListBean(
    var series: ArrayList<SeriesPartBean>? = null,
    var totalCount: Int = 0,
    var hasMore: Boolean = false
)
