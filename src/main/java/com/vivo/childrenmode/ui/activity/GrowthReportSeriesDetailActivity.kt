/*
 * Shows the watch history of one series within a time range: a header with the series name and a
 * coloured watch count, then a paged list of detail items. initData first calls initTitleBar to
 * find the views and wire the retry click, then initSeriesDetail to read the intent extras, fill
 * the header and request page 1 from SeriesDetailPresenter. Results come back through
 * onSeriesDetailLoaded, which appends them to items, or through showError, which shows a retry
 * view. When the list reaches its end, onNextPageLoad asks for the following page.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.HistorySeriesDetailBean
import com.vivo.childrenmode.bean.SeriesDetailItemBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.GrowthReportContract
import com.vivo.childrenmode.presenter.SeriesDetailPresenter
import com.vivo.childrenmode.ui.adapter.SeriesDetailAdapter
import com.vivo.childrenmode.ui.view.LoadingListView
import com.vivo.childrenmode.ui.view.LoadingView
import com.vivo.childrenmode.ui.view.NetErrorView
import com.vivo.childrenmode.util.LogUtil2
import java.util.ArrayList

/**
 * Show report series detail
 */
class GrowthReportSeriesDetailActivity : BaseActivity<BasePresenter>(), GrowthReportContract.View2, LoadingListView.OnNextPageLoadListener {

    /**
     * Read from the "seriesId" extra with a default of 0, and sent with every page request.
     */
    private var seriesId: Int = 0
    private var watchCountView: TextView? = null
    private var nameView: TextView? = null
    /**
     * Read from the "startTime" and "endTime" extras in initSeriesDetail; the !! on each request
     * throws if either is missing.
     */
    private var startTime: String? = null
    private var endTime: String? = null
    private lateinit var seriesDetailPresenter: GrowthReportContract.Presenter
    private var adapter: SeriesDetailAdapter? = null
    private lateinit var serialDetailLv: LoadingListView
    private var loadingView: LoadingView? = null
    private lateinit var netErrorView: NetErrorView
    private val items: MutableList<SeriesDetailItemBean> = ArrayList<SeriesDetailItemBean>()
    private var loadingMore: Boolean = false
    /**
     * Page numbers start at 1 and are not reset by retry, so a retry re-requests the page that was
     * last asked for.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun initTitleBar() {
        setTitle(R.string.watch_details)
        nameView = findViewById(R.id.serial_name) as TextView?
        watchCountView = findViewById(R.id.watch_count) as TextView?
        serialDetailLv = findViewById(R.id.serial_detail_lv) as LoadingListView
        adapter = SeriesDetailAdapter(this)
        serialDetailLv.setAdapter(adapter)
        serialDetailLv.setOnNextPageLoadListener(this)
        loadingView = findViewById(R.id.loading)
        netErrorView = findViewById(R.id.mLoadingError) as NetErrorView
        // Retry swaps the error view for the loading view and reloads the current page with the
        // same series and time range.
        netErrorView.setOnClickListener {
            netErrorView.setVisibility(View.GONE)
            loadingView!!.setVisibility(View.VISIBLE)
            seriesDetailPresenter.loadSeriesDetail(seriesId, page, startTime!!, endTime!!)
        }
        // A transparent selector means touched rows show no highlight.
        serialDetailLv.setSelector(getDrawable(R.color.transparent))
    }

    private fun initSeriesDetail() {
        seriesDetailPresenter = SeriesDetailPresenter(this)
        val intent = getIntent()
        seriesId = intent.getIntExtra("seriesId", 0)
        val seriesWatchCount = intent.getIntExtra("seriesWatchCount", 0)
        val watchCountStr = seriesWatchCount.toString()
        // The colour span starts at character 2 and covers as many characters as the count has
        // digits: for a count of 37, it spans indices 2 and 3 (end 4 is exclusive).
        val spLen = 2
        val span = SpannableString(this.getString(R.string.watch_count_video, seriesWatchCount))
        // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the colour, but text
        // inserted at its end does not.
        span.setSpan(ForegroundColorSpan(resources.getColor(R.color.growth_report_reawrd_title_color)), spLen, watchCountStr.length + spLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        watchCountView!!.setText(span)
        val seriesName = intent.getStringExtra("seriesName")
        nameView!!.setText(seriesName)
        startTime = intent.getStringExtra("startTime")
        endTime = intent.getStringExtra("endTime")
        seriesDetailPresenter.loadSeriesDetail(seriesId, page, startTime!!, endTime!!)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.layout_growth_report_series_watch_detail)
        initTitleBar()
        // Must run after initTitleBar, which finds the views this method fills. Until this line
        // runs, seriesDetailPresenter, used by the retry click, is unset.
        initSeriesDetail()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSeriesDetailLoaded(historySeriesBean: HistorySeriesDetailBean) {
        LogUtil2.debug(TAG, " onGrowthReportWatchDetailHistory ")
        loadingView!!.setVisibility(View.GONE)
        netErrorView.setVisibility(View.GONE)
        val list = historySeriesBean.contentList
        // This is reset before the empty check, so an empty page clears it too.
        loadingMore = false
        // An empty or null page returns once the loading and error views are hidden, so the list's
        // footer spinner stays and the total count is not updated.
        if (DeviceUtils.IoUtils.isEmpty(list)) {
            return
        }
        // Rows are appended and never replaced, and the adapter gets the same growing list each
        // time.
        items.addAll(list!!)
        adapter!!.setData(items)
        adapter!!.notifyDataSetChanged()
        val total = historySeriesBean.totalCount
        serialDetailLv.setItemTotalCount(total)
        serialDetailLv.hideLoading()
    }

    /**
     * Moves to the next page on every call, with no check for more data, then requests it.
     */
    override fun onNextPageLoad() {
        LogUtil2.debug(TAG, " loadNextPage")
        page += 1
        seriesDetailPresenter.loadSeriesDetail(seriesId, page, startTime!!, endTime!!)
    }

    /**
     * Leaves the list visible; only the loading view is swapped for the error view.
     */
    override fun showError(type: Int, message: String) {
        LogUtil2.debug(TAG, " onError " + type)
        loadingView!!.setVisibility(View.GONE)
        netErrorView.setVisibility(View.VISIBLE)
    }

    companion object {
        private val TAG = GrowthReportSeriesDetailActivity::class.java.simpleName
    }
}
