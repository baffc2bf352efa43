/*
 * One series record: id, title, optional cover picture and label.
 */
package com.vivo.childrenmode.bean

data class RandomSeriesBean(
    val id: Long,
    val title: String,
    val coverPic: String? = null,
    val label: String? = null,
    val story: Boolean  //是否是故事类型
)
