/*
 * Pairs a favorited series with a content value and a creation time, and reports only the series
 * id and name to data collection.
 */
package com.vivo.childrenmode.bean

import com.vivo.childrenmode.common.datacollect.model.DataCollectable

import org.json.JSONObject

data class FavoriteBean(
    var series: SeriesPartBean,
var content: Long,
var createTimeStr: String
): DataCollectable {
    //是否选中
    var isSelect=false
    /**
     * Content, creation time and the selection flag stay out of the collected JSON.
     */
    override fun getDataCollectJson(): JSONObject {
        val json = JSONObject()
        json.put("series_id", series.resourceId)
        json.put("series_name", series.title)
        return json
    }
    override fun toString(): String {
        return "FavoriteBean(series=$series, content=$content, createTimeStr=$createTimeStr)"
    }
}
