/*
 * Data class for one column's title, content text, sort order and picture string, with generated
 * equality and copy.
 */
package com.vivo.childrenmode.bean

data class SeriesDescBean(
        //栏目标题
        var showTitle: String,
        //栏目内容
        var contentText: String,
        //栏目排序
        var showOrder: Int,
        //栏目图片
        var contentPic: String
)
