package com.vivo.childrenmode.common.report.analytics

import com.vivo.childrenmode.bean.SeriesPartBean
import com.vivo.childrenmode.common.analytics.report.ReportManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the events of the video content (series shown and tapped, content loaded) from its
 * arguments and hands them to [ReportManager].
 */
class Analytics2 private constructor() {

    /** A series was tapped; [eventId] is the event's id ([getClickEventId]). */
    fun reportSeriesClick(eventId: String, bean: SeriesPartBean, categoryId: String, title: String, tabId: String, tabName: String?) {
        ReportManager.getInstance().onEvent(eventId, mapOf(
            "series_id" to bean.id.toString(),
            "series_name" to bean.title.toString(),
            "category_id" to categoryId,
            "title" to title,
            "tab_id" to tabId,
            "tab_name" to tabName.toString()))
    }

    /** Series that came into view on a list. */
    fun reportSeriesExposure(list: List<SeriesPartBean>, categoryId: String, title: String, tabId: String, tabName: String?) {
        val series = JSONArray()
        list.forEach { series.put(JSONObject().put("series_id", it.id).put("series_name", it.title)) }
        ReportManager.getInstance().onEvent("series_exposure", mapOf(
            "series" to series.toString(),
            "category_id" to categoryId,
            "title" to title,
            "tab_id" to tabId,
            "tab_name" to tabName.toString()))
    }

    /** The home content of the age group set by [setGroupId] loaded ("1") or failed ("0"). */
    fun setContentLoadResult(result: String) {
        ReportManager.getInstance().onEvent("content_load_result", mapOf("result" to result, "group_id" to groupId.toString()))
    }

    companion object {
        private const val CLICK_EVENT_ID = "series_click"

        private val instance = Analytics2()

        @Volatile
        private var groupId = 0

        @JvmStatic
        fun getInstance(): Analytics2 = instance

        /** The age group whose content is loading. */
        @JvmStatic
        fun setGroupId(id: Int) {
            groupId = id
        }

        /** The event id of a series tap. */
        @JvmStatic
        fun getClickEventId(): String = CLICK_EVENT_ID
    }
}
