package com.vivo.childrenmode.common.report.tracker

import android.os.SystemClock
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.StoryItemBean
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.datacollect.model.DataCollectable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the exposure and click events of the screens (what was shown, what was tapped) from its
 * arguments and hands them to [ReportManager].
 */
class ExposureTracker private constructor() {

    private var startTime = 0L

    private fun onEvent(id: String, params: Map<String, String>) {
        ReportManager.getInstance().onEvent(id, params)
    }

    private fun toJson(list: List<DataCollectable>): String {
        val items = JSONArray()
        list.forEach { items.put(it.getDataCollectJson()) }
        return items.toString()
    }

    /** Starts timing the current page. */
    fun start() {
        startTime = SystemClock.elapsedRealtime()
    }

    /** Reports how long the page stayed open since [start], in milliseconds. */
    fun stop() {
        onEvent("page_duration", mapOf("duration" to (SystemClock.elapsedRealtime() - startTime).toString()))
    }

    /** The edit button of a record list was tapped; [type] "0" play history, "1" favourites. */
    fun reportEditClick(type: String) {
        onEvent("record_edit_click", mapOf("type" to type))
    }

    /** Records (played or favourite series) that came into view. */
    fun reportExposure(list: List<DataCollectable>) {
        onEvent("record_exposure", mapOf("items" to toJson(list)))
    }

    /** Records deleted from a record list; [type] as in [reportEditClick]. */
    fun reportDelete(list: List<DataCollectable>, type: String) {
        onEvent("record_delete", mapOf("type" to type, "items" to toJson(list)))
    }

    /** Stories of the category [categoryName] that came into view. */
    fun reportExposure(categoryName: String, list: List<StoryItemBean>) {
        val stories = JSONArray()
        list.forEach { stories.put(JSONObject().put("story_id", it.id).put("story_name", it.title)) }
        onEvent("story_exposure", mapOf("category_name" to categoryName, "stories" to stories.toString()))
    }

    /** The order confirmation of a series was shown. */
    fun reportExposure(seriesId: String, seriesName: String?) {
        onEvent("confirm_order_exposure", mapOf("series_id" to seriesId, "series_name" to seriesName.toString()))
    }

    /** A purchased series' data was shown; the server time last set goes with it. */
    fun reportExposure(source: String, honorId: String?, anyContent: String, reportType: String, reportTime: String, from: String) {
        onEvent("purchased_exposure", mapOf(
            "source" to source,
            "honor_id" to honorId.toString(),
            "any_content" to anyContent,
            "report_type" to reportType,
            "report_time" to reportTime,
            "from" to from,
            "server_time" to serverTime.toString()))
    }

    /** A button of the role guide was tapped ("1" complete, "2" birthday). */
    fun reportClick(type: String) {
        onEvent("role_guide_click", mapOf("type" to type))
    }

    /** A menu tile of the home tab was tapped; [isPurchased] tells whether anything was bought. */
    fun reportClick(isPurchased: Boolean, menu: String) {
        onEvent("menu_click", mapOf("menu" to menu, "purchased" to if (isPurchased) "1" else "0"))
    }

    /** The add-kid-fingerprint entry was shown in the settings. */
    fun reportKidFingerExposure() {
        onEvent("kid_finger_exposure", emptyMap())
    }

    /** The add-kid-fingerprint entry was tapped. */
    fun reportKidFingerClick() {
        onEvent("kid_finger_click", emptyMap())
    }

    /** A story was opened. */
    fun reportStoryOpen(categoryName: String, storyId: String) {
        onEvent("story_open", mapOf("category_name" to categoryName, "story_id" to storyId))
    }

    /** The unpaid-order notice was shown with [count] unpaid orders. */
    fun reportUnpaidOrderShow(count: Int) {
        onEvent("unpaid_order_show", mapOf("count" to count.toString()))
    }

    /** The unpaid-order notice was tapped; [button] says where. */
    fun reportUnpaidOrderClick(button: String, count: Int) {
        onEvent("unpaid_order_click", mapOf("button" to button, "count" to count.toString()))
    }

    /** The age choice was shown for [category]. */
    fun reportAgeDialog(category: String) {
        onEvent("age_dialog_show", mapOf("category" to category))
    }

    /** The mobile data prompt was shown. */
    fun reportSetDataFlow() {
        onEvent("data_flow_prompt_show", emptyMap())
    }

    /** The mobile data limit was set to [limit]. */
    fun reportDataFlowSet(type: String, limit: String) {
        onEvent("data_flow_set", mapOf("type" to type, "limit" to limit))
    }

    /** The home content could not be loaded; [reason] "0" no network. */
    fun reportLoadFailed(reason: String) {
        onEvent("content_load_failed", mapOf("reason" to reason))
    }

    /** The home tab was shown. */
    fun reportPageShow() {
        onEvent("home_page_show", emptyMap())
    }

    /** The parent-child activities menu came into view. */
    fun reportChildActivitiesShow() {
        onEvent("child_activities_show", emptyMap())
    }

    /** Orders of the order list tab [typeCode] that came into view. */
    fun report(typeCode: String?, list: List<DataCollectable>) {
        onEvent("order_exposure", mapOf("order_type" to typeCode.toString(), "items" to toJson(list)))
    }

    /** Apps of an app-store category that came into view on [pageName], the store opened from [source]. */
    fun reportExposure(category: CategoryItemEntity?, list: List<RecommendApp>, pageName: String, source: String) {
        onEvent("store_apps_exposure", mapOf("category_id" to category?.categoryId.toString(),
            "apps" to list.joinToString(",") { it.pkgName.toString() }, "page" to pageName, "from" to source))
    }

    /** An app-store app was tapped: [clickType] "1" install, "2" open or view; [pageType] "1" home, "2" list. */
    fun report(category: CategoryItemEntity?, app: RecommendApp?, pageSource: String, pageType: String, clickType: String) {
        onEvent("store_app_click", mapOf("category_id" to category?.categoryId.toString(), "app" to app?.pkgName.toString(),
            "page" to pageSource, "page_type" to pageType, "click_type" to clickType))
    }

    /** An order list tab was chosen; [tab] counts from 1. */
    fun reportOrderTab(tab: String) {
        onEvent("order_tab_click", mapOf("tab" to tab))
    }

    /** The animal of the parent-child activities card was tapped. */
    fun reportAnimalClick() {
        onEvent("animal_click", emptyMap())
    }

    /** Reports an entry tapped at the given exposure position, which becomes the current one. */
    fun trackExposure(position: Int) {
        lastPosition = position
        onEvent("entry_click", mapOf("position" to position.toString()))
    }

    companion object {
        private val instance = ExposureTracker()

        @Volatile
        private var lastPosition = 0

        /** The exposure position tracked last (0 before any). */
        @JvmStatic
        fun currentPosition(): Int = lastPosition

        @Volatile
        private var serverTime: String? = null

        @JvmStatic
        fun getInstance(): ExposureTracker = instance

        /** The app store's page on screen (ReportManager.getCurrentPage). */
        @JvmStatic
        fun getPageName(): String = ReportManager.getCurrentPage()

        @JvmStatic
        fun getPageSource(): String = ReportManager.getCurrentPage()

        /** The server's time from the last purchased list. */
        @JvmStatic
        fun setServerTime(time: String?) {
            serverTime = time
        }
    }
}
