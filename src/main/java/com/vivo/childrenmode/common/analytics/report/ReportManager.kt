package com.vivo.childrenmode.common.analytics.report

import com.vivo.analytics.AnalyticsAgent
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.CategoriesBean
import com.vivo.childrenmode.bean.OnlineStudyAppBean
import com.vivo.childrenmode.bean.SeriesPartBean
import com.vivo.childrenmode.bean.RecommendApp
import com.vivo.childrenmode.bean.apprec.CategoryItemEntity
import com.vivo.childrenmode.model.AppRecViewModel
import com.vivo.childrenmode.ui.activity.RecAppStoreActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's report manager. Each report method builds one event (an id and its parameters) from
 * its arguments. Events are held until reporting starts (a screen resumes: [startReport] or
 * [report]) and go to the analytics SDK at once after that. [flush] hands over what is held
 * without starting; while force reporting is on (shutdown, reboot) nothing is held.
 *
 * The other reporting classes (ExposureTracker, Analytics, Analytics2, EventLogger,
 * SettingsReportManager...) hand their events over through [onEvent] too.
 */
class ReportManager private constructor() {

    private val pending = ArrayList<Pair<String, Map<String, String>>>()
    private var started = false
    private var forceReport = false

    /** Hands one event to the SDK, or holds it until reporting starts. */
    @Synchronized
    internal fun onEvent(id: String, params: Map<String, String>) {
        pending.add(id to params)
        if (started || forceReport) {
            flush()
        }
    }

    /** Starts reporting and hands over the held events. Called when a screen resumes. */
    @Synchronized
    fun startReport() {
        started = true
        flush()
    }

    /** Same as [startReport], for the screens on BaseActivity. */
    fun report() {
        startReport()
    }

    /** Hands every held event to the SDK, oldest first. */
    @Synchronized
    fun flush() {
        for ((id, params) in pending) {
            AnalyticsAgent.onEvent(id, params)
        }
        pending.clear()
    }

    /** While on (the phone shuts down or reboots), events go to the SDK without waiting. */
    @Synchronized
    fun setForceReport(force: Boolean) {
        forceReport = force
        if (force) {
            flush()
        }
    }

    /** Drops the events held so far and starts reporting (after the user agreed to the licence). */
    @Synchronized
    internal fun reset() {
        pending.clear()
        started = true
    }

    /** The licence page was opened; [from] says from where. */
    fun report(from: String) {
        onEvent("license_open", mapOf("from" to from))
    }

    /** A screen was opened after the parent check; [type] says which. */
    fun reportEvent(type: String) {
        onEvent("verify_open_page", mapOf("type" to type))
    }

    /** The WeChat payment answered: "1" paid, "0" not. */
    fun setWxRespResult(result: String) {
        onEvent("wx_pay_result", mapOf("result" to result))
    }

    /** A purchased series was tapped on the purchased list. */
    fun reportPurchasedClick(pageType: String, seriesId: String, title: String, progress: String, exceed: String, soldOut: String) {
        onEvent("purchased_click", mapOf(
            "page_type" to pageType,
            "series_id" to seriesId,
            "series_name" to title,
            "progress" to progress,
            "exceed" to exceed,
            "sold_out" to soldOut))
    }

    /** The app store was opened; [from] says from where. */
    fun setFrom(from: String) {
        onEvent("app_store_open", mapOf("from" to from))
    }

    /** The online classroom showed its study apps. */
    fun reportAppsExposure(list: List<OnlineStudyAppBean>?) {
        val apps = JSONArray()
        list.orEmpty().forEach { apps.put(it.packageName) }
        onEvent("online_apps_exposure", mapOf("apps" to apps.toString()))
    }

    /**
     * An online classroom entry was tapped: [type] "1" the empty-list entry (opens app management),
     * "2" a study app, which [app] then names.
     */
    fun reportItemClick(type: String, app: AppInfoBean?) {
        val params = HashMap<String, String>()
        params["type"] = type
        if (app != null) {
            params["app"] = app.getDataCollectJson().toString()
        }
        onEvent("online_item_click", params)
    }

    /** The online classroom's cast button was tapped. */
    fun reportCastClick() {
        onEvent("online_cast_click", emptyMap())
    }

    /** The online classroom's manage-apps button was tapped. */
    fun reportManageAppClick() {
        onEvent("online_manage_apps_click", emptyMap())
    }

    /** Series shown on a category tab. */
    fun reportExposure(tabName: String?, category: CategoriesBean, list: List<SeriesPartBean>) {
        val series = JSONArray()
        list.forEach { series.put(JSONObject().put("series_id", it.id).put("series_name", it.title)) }
        onEvent("category_series_exposure", mapOf(
            "tab_name" to tabName.toString(),
            "category_id" to category.id.toString(),
            "category_name" to category.name.toString(),
            "series" to series.toString()))
    }

    /** A category tab stopped scrolling; [event] is the slide event id. */
    fun reportSlide(event: String, tabId: String) {
        onEvent(event, mapOf("tab_id" to tabId))
    }

    /** A banner was tapped; [position] is the banner's place in the indicator. */
    fun reportBannerClick(position: String, bannerId: String) {
        onEvent("banner_click", mapOf("position" to position, "banner_id" to bannerId))
    }

    /** A banner was shown. */
    fun reportBannerExposure(position: String, bannerId: String) {
        onEvent("banner_exposure", mapOf("position" to position, "banner_id" to bannerId))
    }

    /** The first apps of an app-store category came into view on [page], the store opened from [from]. */
    fun reportCategoryExposure(category: CategoryItemEntity, list: List<RecommendApp>, page: String, from: String) {
        val apps = JSONArray()
        list.forEach { apps.put(it.pkgName) }
        onEvent("store_category_exposure", mapOf("category_id" to category.categoryId.toString(), "apps" to apps.toString(),
            "page" to page, "from" to from))
    }

    /** An app on the child desktop was opened by a tap. */
    fun onAppClicked(app: AppInfoBean) {
        onEvent("desktop_app_click", mapOf(
            "package" to app.packageName,
            "app_name" to app.appName,
            "container" to app.container.toString()))
    }

    companion object {
        private const val SLIDE_EVENT = "category_slide"

        @JvmField
        val instance = ReportManager()

        @JvmStatic
        fun getInstance(): ReportManager = instance

        /** The app store's page on screen by its moduleId ("1" home, "3" a category's list); "" when none. */
        @JvmStatic
        fun getCurrentPage(): String = RecAppStoreActivity.getInstance()?.let { AppRecViewModel.getAppRecViewModel(it).moduleId } ?: ""

        /** The event id of a category tab's slide. */
        @JvmStatic
        fun getSlideEvent(): String = SLIDE_EVENT
    }
}
