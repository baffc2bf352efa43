package com.vivo.childrenmode.bean

/**
 * Every field has a default, so it builds with no arguments; counters start at zero.
 */
data class SeriesDetailItemBean(
    var scenarioId: String? = null, //后台同步的id
    var title: String? = null, //子名字
    var viewDurations: Int = 0, //观看(倍速变动后的)时长  单位：秒
    var viewCounts: Int = 0 //是否观看的完标志位
)
