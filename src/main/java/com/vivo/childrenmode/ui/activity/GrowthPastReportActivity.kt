/*
 * Shows a paged list of past growth reports, with an optional filter by month. `initViews` builds
 * the layout and the title icons, and `initData` asks the presenter for page 1 in pages of 15. The
 * presenter answers through `onHistoryReportsLoaded` or `onRequestFailed`. Unfiltered pages build
 * up in `cachedItems`. A month picked in the `BirthdayPicker` dialog arrives in `onDateSet` and
 * swaps in a one-page filtered list, and the first title icon swaps the cache back. The flags
 * `dateFiltered`, `filterPending` and `reportFailed` decide whether a late response or a tap still
 * applies.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.FootPrintContract
import com.vivo.childrenmode.bean.report.HistoryReportsBean
import com.vivo.childrenmode.bean.report.HistorySeriesBean
import com.vivo.childrenmode.bean.report.RecommendSeriesBean
import com.vivo.childrenmode.bean.report.WeekReportBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.presenter.FootPrintPresenter
import com.vivo.childrenmode.ui.adapter.PastReportAdapter
import com.vivo.childrenmode.ui.view.BBKDatePicker
import com.vivo.childrenmode.ui.view.BirthdayPicker
import com.vivo.childrenmode.ui.view.LoadingListView
import com.vivo.childrenmode.ui.view.LoadingView
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.TimeUtils
import com.vivo.common.BbkTitleView
import java.util.Calendar

class GrowthPastReportActivity : Activity(), android.view.View.OnClickListener, com.vivo.childrenmode.contract.FootPrintContract.ReportView, LoadingListView.OnNextPageLoadListener, BirthdayPicker.OnBirthdaySetListener {
    /**
     * These callbacks of the report view contract are left empty, so their data has no effect on
     * this screen.
     */
    override fun onHistorySeriesLoaded(historySeriesBean: HistorySeriesBean) {
    }

    override fun onWeekReportItem(itemPosition: Int, weekReport: WeekReportBean) {
    }

    override fun onBitmapLoaded(bitmap: Bitmap, nickName: String, isEnabled: Boolean) {
    }

    override fun onRecommendSeriesLoaded(recommendSeriesBean: RecommendSeriesBean) {
    }

    override fun onWeekReportUpdated(weekReport: WeekReportBean, isTestWeekReportDate: Boolean) {
    }

    override fun onFlagChanged(isDefWave: Boolean) {
    }

    override fun onEnabledChanged(isActivated: Boolean) {
    }

    private lateinit var titleView: BbkTitleView
    private lateinit var adapter: PastReportAdapter
    private lateinit var presenter: FootPrintContract.Presenter
    private lateinit var loadingView: LoadingView
    private lateinit var reportFailLayout: LinearLayout
    /**
     * Only the failure views with nullable types are read with `!!`, so they must exist in both
     * layouts.
     */
    private var failureImg : android.widget.ImageView? = null
    private var failureUpText: TextView? = null
    private var failureBottomText: TextView? = null
    private lateinit var failureRetryButton : Button
    private lateinit var rootLayout:LinearLayout
    private var resultFail:TextView? = null
    /**
     * True while the list shows one month's reports instead of the cache. It turns off paging and
     * caching.
     */
    private var dateFiltered : Boolean = false
    private var pastReportLv: LoadingListView? = null
    /**
     * Raised by `onNextPageLoad` before each request. After a failed page, it still holds that
     * page's number, so retry asks for the same page again.
     */
    private var pageNumber = 1
    /**
     * The unfiltered row total, headers included, kept so `restoreCachedReports` can give it back
     * to the list.
     */
    private var totalCount = 0
    /**
     * Mixed rows: each `String` is a header key and the other items are `WeekReportBean` reports.
     * It holds only unfiltered results, with no duplicates.
     */
    private val cachedItems: MutableList<Any> = mutableListOf()
    private var reportFailed : Boolean = false
    private var filterMonth: String = ""
    /**
     * Set when a filtered request is sent. This lets its reply be dropped if the filter was
     * cancelled before the reply arrived.
     */
    private var filterPending: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil2.d(TAG, " onCreate ")
        // The views must exist before `initData` starts the request, because every presenter
        // callback writes to them.
        initViews()
        initData()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initViews() {
        val deviceUtils = DeviceUtils.IoUtils
        // Picks one of two layouts from the value `sdkInt` returns. The ids looked up below must
        // exist in both layouts.
        if (deviceUtils.sdkInt() >= 11) {
            setContentView(R.layout.layout_past_report_oseleven)
        } else {
            setContentView(R.layout.layout_past_report)
        }

        pastReportLv = findViewById<View>(R.id.past_report_lv) as LoadingListView
        rootLayout = findViewById<View>(R.id.root_layout) as LinearLayout
        titleView = findViewById<View>(R.id.mBbkTitleView) as BbkTitleView
        rootLayout.setOnClickListener(this)

        loadingView = findViewById(R.id.loading) as LoadingView
        loadingView.setLoadingText(resources.getString(R.string.checkupgrade_tips))
        adapter = PastReportAdapter(this)
        pastReportLv!!.setAdapter(adapter)
        pastReportLv!!.setOnNextPageLoadListener(this)

        reportFailLayout = findViewById<View>(R.id.report_fail_layout) as LinearLayout
        failureImg = findViewById<View>(R.id.failure_img) as ImageView?
        failureUpText = findViewById<View>(R.id.failure_up_text) as TextView?
        failureBottomText = findViewById<View>(R.id.failure_bottom_text) as TextView?
        failureRetryButton = findViewById<View>(R.id.failure_retry_button) as Button
        resultFail = findViewById<View>(R.id.result_fail) as TextView?

        titleView.showLeftButton()
        titleView.initLeftButton("", BbkTitleView.TITLE_BTN_BACK, object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                onBackPressed()
            }
        })
        titleView.setCenterText(getString(R.string.growth_past_report))
        // Tapping the title scrolls the list back to the top.
        titleView.setOnTitleClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                if (pastReportLv != null) {
                    pastReportLv!!.scrollToTop()
                }
            }
        })
        titleView.showRightButton()
        titleView.initRightIconButton()
        // The first icon undoes a filter. It stays hidden until a filtered result or a failure is
        // shown.
        titleView.setIconViewVisible(BbkTitleView.RIGHT_ICON_FIRST, false)
        titleView.setIconViewVisible(BbkTitleView.RIGHT_ICON_SEC, true)
        titleView.setIconViewDrawableRes(BbkTitleView.RIGHT_ICON_FIRST, R.drawable.ic_past_report_first_icon)
        titleView.setIconViewDrawableRes(BbkTitleView.RIGHT_ICON_SEC, R.drawable.ic_report_filter)
        titleView.setIconViewOnClickListner(BbkTitleView.RIGHT_ICON_FIRST, object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                restoreCachedReports();
            }
        })
        titleView.setIconViewOnClickListner(BbkTitleView.RIGHT_ICON_SEC, object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                showDatePickerDialog()
            }
        })
        failureRetryButton.setOnClickListener(this)
        deviceUtils.adaptView(failureImg)
    }

    private fun initData() {
        presenter = FootPrintPresenter(applicationContext, this)
        // Always starts with page 1 of 15, with no month filter.
        presenter!!.loadReports("", "", "", pageNumber, 15)
    }

    /**
     * `errorCode` and `message` are ignored, so every failure shows the same network error. The
     * restore icon is shown, but `restoreCachedReports` does nothing until `reportFailed` is
     * cleared by a retry.
     */
    override fun onRequestFailed(errorCode: Int, message: String?) {
        var failureMsg: String = resources.getString(R.string.growth_report_create_fail)
        reportFailed = true
        var failureReason: String = resources.getString(R.string.net_error_need_check)

        loadingView!!.setVisibility(View.GONE)
        pastReportLv!!.setVisibility(View.GONE)
        reportFailLayout!!.setVisibility(View.VISIBLE)
        failureImg!!.setImageResource(R.drawable.net_error_bg)
        failureUpText!!.setVisibility(View.GONE)
        failureBottomText!!.setText(failureReason)
        titleView!!.setIconViewVisible(BbkTitleView.RIGHT_ICON_FIRST, true)
    }

    override fun onHistoryReportsLoaded(historyReportsBean: HistoryReportsBean) {
        loadingView!!.setVisibility(View.GONE)
        reportFailLayout!!.setVisibility(View.GONE)
        resultFail!!.setVisibility(View.GONE)
        // A reply to a filtered request is dropped if `restoreCachedReports` cleared
        // `dateFiltered` before it arrived. The cache that was restored stays on screen.
        if (filterPending) {
            filterPending = false
            if (!dateFiltered) {
                return
            }
        }
        val reports: Map<String, List<WeekReportBean>>? = historyReportsBean.historyReports
        // A missing map on a later page leaves the current list as it is. The first page and a
        // month-filtered result (always page 1) switch to the empty-result text.
        if (reports == null) {
            if (pageNumber == 1 || dateFiltered) {
                pastReportLv!!.setVisibility(View.GONE)
                resultFail!!.setVisibility(View.VISIBLE)
            }
            pastReportLv!!.hideLoading()
            return
        }
        pastReportLv!!.setVisibility(View.VISIBLE)
        var items: MutableList<Any> = mutableListOf()
        if (reports != null) {
            // A header key is written only once, ahead of its reports. Map order decides the row
            // order.
            for (it in reports.entries) {
                if (!items.contains(it.key)) {
                    items.add(it.key)
                }
                items.addAll(it.value)
            }
        }
        // Each map key becomes its own header row, so the total adds one row per key. For example,
        // 30 reports under 3 keys give 33 rows. The unfiltered total counts every cached key.
        var totalCount : Int = historyReportsBean.totalCount + reports.keys.size
        if (!dateFiltered) {
            for (item in items) {
                // `contains` skips rows that are already cached. If page 1 has keys A and B and
                // page 2 has keys B and C, then B keeps one header and the cache holds 3 header
                // strings.
                if (!cachedItems.contains(item)) {
                    cachedItems.add(item)
                }
            }
            totalCount = historyReportsBean.totalCount + cachedItems.count { it is String }
            this.totalCount = totalCount
            // The adapter is handed the cache list itself, so the list shows every page loaded so
            // far and not just the newest one.
            items = cachedItems
        } else {
            // A filtered result keeps the cache untouched and only shows the icon that brings the
            // cache back.
            this.titleView!!.setIconViewVisible(BbkTitleView.RIGHT_ICON_FIRST, true)
        }
        pastReportLv!!.setItemTotalCount(totalCount)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        pastReportLv!!.hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil2.d(TAG, " onDestroy ")
    }

    override fun onNextPageLoad() {
        LogUtil2.d(TAG, " loadNextPage")
        // A month-filtered list comes whole as page 1, so it has no next page.
        if (dateFiltered) {
            pastReportLv!!.hideLoading()
            return
        }
        // The page number goes up before the request. A failure then leaves it pointing at the
        // page that was not loaded.
        pageNumber++
        presenter.loadReports("", "", "", pageNumber, 15)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.left_icon -> {
                finish()
            }
            R.id.failure_retry_button -> {
                // Ignored unless a failure is on screen.
                if (!reportFailed) {
                    return
                }
                reportFailed = false
                reportFailLayout.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                // A retried filtered request is marked pending like the original one, so
                // cancelling the filter still drops its reply.
                filterPending = dateFiltered
                // A filter is retried as page 1 of the stored month, and an unfiltered list is
                // retried at the current `pageNumber`.
                presenter!!.loadReports("", "", if (dateFiltered) filterMonth else "", if (dateFiltered) 1 else pageNumber, 15)
            }
            // Opens the same month picker as the second title icon.
            R.id.right_icon -> {
                showDatePickerDialog()
            }
        }
    }

    private fun restoreCachedReports() {
        // While the failure layout is shown, the cache is not restored. Retry must succeed first.
        if (reportFailed) {
            return
        }
        this.dateFiltered = false
        if (pastReportLv!!.getVisibility() != View.VISIBLE) {
            pastReportLv!!.setVisibility(View.VISIBLE)
        }
        resultFail!!.setVisibility(View.GONE)
        titleView.setIconViewVisible(BbkTitleView.RIGHT_ICON_FIRST, false)
        // Gives back the unfiltered total saved in `onHistoryReportsLoaded`. It is not worked out
        // again from the cache.
        pastReportLv!!.setItemTotalCount(totalCount)
        adapter.setItems(cachedItems)
        adapter.notifyDataSetChanged()
    }

    private fun showDatePickerDialog() {
        // The picker opens on the current year and month, with day 1.
        var dialog = BirthdayPicker(this, this, TimeUtils.DateFormatter.getDatePart(Calendar.YEAR), TimeUtils.DateFormatter.getDatePart(Calendar.MONTH), 1, R.string.growth_report_date_dialog_title)
        dialog.setDate(2019, TimeUtils.DateFormatter.getDatePart(Calendar.YEAR))
        dialog.show()
    }

    override fun onDateSet(picker: BBKDatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        LogUtil2.d(TAG, " onDateSet year " + year + " monthOfYear: " + monthOfYear);
        reportFailLayout.setVisibility(View.GONE)
        loadingView.setVisibility(View.VISIBLE)
        pastReportLv!!.setVisibility(View.GONE)
        // Clears the list's paging state before the single filtered page replaces its rows.
        pastReportLv!!.resetState()
        resultFail!!.setVisibility(View.GONE)
        // The formatted month is kept in `filterMonth` so a retry can send the same month again.
        var month : String = TimeUtils.DateFormatter.formatYearMonth(year, monthOfYear);
        filterMonth = month
        filterPending = true
        presenter.loadReports("", "", month, 1, 15);
        // This is set after the request has been sent. Together with `filterPending`, it lets the
        // reply be shown as a filtered result.
        dateFiltered = true;
    }

    companion object {
        /**
         * The log tag is the class's simple name.
         */
        private val TAG: String = GrowthPastReportActivity::class.java.getSimpleName()
    }
}
