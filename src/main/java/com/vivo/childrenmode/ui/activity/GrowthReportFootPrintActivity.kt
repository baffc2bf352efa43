/*
 * Shows a paged list of series watched between a start and end time passed in the launching
 * intent, fetched 15 at a time. initData builds the views, then initTitleBar reads the time range,
 * wires the adapter and presenter and asks for page 1. The presenter answers through
 * onHistorySeriesLoaded or showError. Each loaded page is appended to items and the whole list is
 * handed to the adapter again, while hasMore and page decide what onNextPageLoad does when the
 * list view asks for more. The error view also works as a retry button that re-requests the
 * current page.
 */
package com.vivo.childrenmode.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.report.HistoryReportsBean
import com.vivo.childrenmode.bean.report.HistorySeriesBean
import com.vivo.childrenmode.bean.report.RecommendSeriesBean
import com.vivo.childrenmode.bean.report.SeriesItemBean
import com.vivo.childrenmode.bean.report.WeekReportBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.FootPrintContract
import com.vivo.childrenmode.presenter.FootPrintPresenter
import com.vivo.childrenmode.ui.adapter.FootPrintAdapter
import com.vivo.childrenmode.ui.view.LoadingListView
import com.vivo.childrenmode.ui.view.LoadingView
import com.vivo.childrenmode.ui.view.NetErrorView
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.common.BbkTitleView
import java.util.ArrayList

class GrowthReportFootPrintActivity : BaseActivity<BasePresenter>(), FootPrintContract.ReportView, LoadingListView.OnNextPageLoadListener {
   override fun setEmpty(empty: Boolean) {
   }

   override fun setRefreshing(refreshing: Boolean) {
   }


    private lateinit var footprintLv: LoadingListView
    private var adapter: FootPrintAdapter? = null
    private lateinit var footPrintPresenter: FootPrintContract.Presenter
    private lateinit var loadingView: LoadingView
    /**
     * Both are read from the "start_time" and "end_time" extras in initTitleBar; if either is
     * missing, the !! on each request throws.
     */
    private var startTime: String? = null
    private var endTime: String? = null
    private lateinit var netErrorView: NetErrorView
    /**
     * Starts false and changes only when a non-empty page arrives, so if the first page is empty,
     * onNextPageLoad shows the footer instead of loading more.
     */
    private var hasMore: Boolean = false
    /**
     * Page numbers start at 1 and go up before each next-page request, and are never reset, so a
     * retry after a failed next page asks for that same page again.
     */
    private var page = 1
    /**
     * Holds every loaded page in order; the adapter gets this same list after each append.
     */
    private val items: MutableList<SeriesItemBean> = ArrayList<SeriesItemBean>()
    private var descriptionView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.layout_growth_report_footprint_more)
        setTitle(getString(R.string.growth_report_footprint))
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        loadingView = findViewById(R.id.loading) as LoadingView
        netErrorView = findViewById(R.id.mLoadingError) as NetErrorView
        // Retry swaps the error view for the loading view and re-requests the current page.
        netErrorView.setOnClickListener {
            netErrorView.setVisibility(View.GONE)
            loadingView.setVisibility(View.VISIBLE)
            footPrintPresenter.loadHistorySeries(page, 15, startTime!!, endTime!!)
        }
        footprintLv = this.findViewById(R.id.footprint_lv) as LoadingListView
        footprintLv.setOnNextPageLoadListener(this)
        // The header is inflated with no parent and added above the rows, so it scrolls with them;
        // initTitleBar fills in its text.
        descriptionView = LayoutInflater.from(this).inflate(R.layout.list_header_description, null) as TextView
        footprintLv.addHeaderView(descriptionView)
        // This must follow the view lookups above, because initTitleBar writes to descriptionView
        // and footprintLv and starts the first request.
        initTitleBar()
        getTitleCenterView()?.setOnClickListener {
            footprintLv.scrollToTop()
        }
    }

    private fun initTitleBar() {
        // Joins the two description strings with no separator.
        val decString = String.format("%s%s", getString(R.string.child_recommend_video_desc),
                getString(R.string.child_recommend_video_desc2))
        descriptionView!!.text = decString
        val intent = getIntent()
        startTime = intent.getStringExtra("start_time")
        endTime = intent.getStringExtra("end_time")
        adapter = FootPrintAdapter(this, startTime, endTime)
        footprintLv.setAdapter(adapter)
        // The presenter gets the application context rather than the activity.
        footPrintPresenter = FootPrintPresenter(applicationContext, this)
        footPrintPresenter.loadHistorySeries(page, 15, startTime!!, endTime!!)
    }

    override fun setDividerVisible(visible: Boolean) {
        super.setDividerVisible(visible)
    }

    override fun onHistorySeriesLoaded(historySeriesBean: HistorySeriesBean) {
        // An empty or null page adds no rows: hasMore keeps its previous value, the loading view
        // is hidden and the list is shown as it is.
        if (DeviceUtils.IoUtils.isEmpty(historySeriesBean.contentList)) {
            footprintLv.setVisibility(View.VISIBLE)
            loadingView.setVisibility(View.GONE)
            netErrorView.setVisibility(View.GONE)
            footprintLv.hideLoading()
            return
        }
        this.hasMore = historySeriesBean.hasMore
        if (footprintLv.getVisibility() != View.VISIBLE) {
            footprintLv.setVisibility(View.VISIBLE)
        }
        loadingView.setVisibility(View.GONE)
        netErrorView.setVisibility(View.GONE)
        footprintLv.hideLoading()
        val total = historySeriesBean.totalCount
        footprintLv.setItemTotalCount(total)
        // contentList was checked non-empty above, so the !! holds; rows are appended and never
        // replaced.
        items.addAll(historySeriesBean.contentList!!)
        adapter!!.setData(items)
        adapter!!.notifyDataSetChanged()
    }

    override fun onHistoryReports(historyReportsBean: HistoryReportsBean) {
    }

    override fun onRecommendSeries(recommendSeriesBean: RecommendSeriesBean) {
    }

    override fun onWeekReportLoaded(weekReportBean: WeekReportBean, refresh: Boolean) {
    }

    override fun onNextPageLoad() {
        // With no more data, this stops the list's loading indicator and shows the footer instead
        // of sending a request.
        if (!this.hasMore) {
            footprintLv.hideLoading()
            footprintLv.showFootView()
            return
        }
        page += 1
        footPrintPresenter.loadHistorySeries(page, 15, startTime!!, endTime!!)
    }

    override fun onWeekReport(type: Int, weekReportBean: WeekReportBean) {
    }

    override fun onAvatarLoaded(bitmap: Bitmap, nickName: String, success: Boolean) {
    }


    /**
     * Hides the whole list, so rows already loaded stay out of sight until a retry succeeds.
     */
    override fun showError(type: Int, message: String) {
        LogUtil2.error(TAG, " onGrowthReportError type: " + type)
        footprintLv.setVisibility(View.GONE)
        loadingView.setVisibility(View.GONE)
        netErrorView.setVisibility(View.VISIBLE)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        private val TAG = GrowthReportFootPrintActivity::class.java.simpleName
    }
}
