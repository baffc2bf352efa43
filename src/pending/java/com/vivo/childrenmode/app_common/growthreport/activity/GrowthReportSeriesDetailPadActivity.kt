/*
 * Shows one series' watch history as a paged list, with a header for the series name and a
 * highlighted watch count. initView builds the views and wires the list's next-page callback and
 * the error view's retry click. initViewModel subscribes to the view model's historyData and
 * errorCode. initData reads the intent extras and asks for the first page. Each page is appended
 * to seriesDetailList and handed to the adapter, while errors swap the loading view for the error
 * view. initView has to run before initData, since initData writes to header views through
 * non-null assertions.
 */
package com.vivo.childrenmode.app_common.growthreport.activity

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider

import com.torviria.widget.toolbar.VToolbar
import com.vivo.childrenmode.app_baselib.ui.activity.BaseActivity
import com.vivo.childrenmode.app_baselib.ui.widget.LoadingListView
import com.vivo.childrenmode.app_baselib.ui.widget.LoadingView
import com.vivo.childrenmode.app_baselib.ui.widget.NetErrorView
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.app_baselib.util.ListUtils
import com.vivo.childrenmode.app_baselib.util.MixModeUtils
import com.vivo.childrenmode.app_common.R
import com.vivo.childrenmode.app_common.growthreport.entity.HistorySeriesDetailBean
import com.vivo.childrenmode.app_common.growthreport.entity.SeriesDetailItemEntity

import j8.SeriesDetailAdapter

import l8.GrowthReportSeriesDetailViewModel

class GrowthReportSeriesDetailPadActivity : BaseActivity<GrowthReportSeriesDetailViewModel>(),
    LoadingListView.OnNextPageLoadListener {
    private var seriesAdapter: SeriesDetailAdapter? = null
    private var serialNameView: TextView? = null
    private var watchCountView: TextView? = null
    private lateinit var serialDetailListView: LoadingListView
    private var isLoading = false
    private var loadingView: LoadingView? = null
    private lateinit var netErrorView: NetErrorView
    private var seriesId: Int = 0
    private var imgUrl: String? = null
    private var startTime: String? = null
    private var endTime: String? = null
    private var cardLayout: CardView? = null
    private var currentOrientation = 0
    /**
     * One-based number of the most recently requested page; it is raised before each next-page
     * request and reused as is by retryLoad.
     */
    private var pageIndex = 1
    /**
     * Holds the items from every page received so far, so the adapter always gets the whole list
     * and not just the latest page.
     */
    private val seriesDetailList = ArrayList<SeriesDetailItemEntity>()

    /**
     * Requests pageIndex again after a failure, so a next-page request that failed is retried for
     * that same page. startTime and endTime must already be set by initData, or the assertions
     * throw.
     */
    private fun retryLoad(view: View) {
        netErrorView.setVisibility(View.GONE)
        loadingView!!.setVisibility(View.VISIBLE)
        getViewModel().loadSeriesDetail(seriesId, pageIndex, startTime!!, endTime!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun observeViewModel() {
        getViewModel().historyData.observe(this) { onHistoryChanged(it) }
        getViewModel().errorCode.observe(this) { onErrorChanged(it) }
    }

    /**
     * The code is only logged; every error shows the same error view, and clicking it calls
     * retryLoad.
     */
    private fun showError(errorCode: Int) {
        AppLogger.log(TAG, " onError $errorCode")
        loadingView!!.setVisibility(View.GONE)
        netErrorView.setVisibility(View.VISIBLE)
    }

    private fun showHistoryDetail(data: HistorySeriesDetailBean) {
        AppLogger.log(TAG, " onGrowthReportWatchDetailHistory ")
        loadingView!!.setVisibility(View.GONE)
        netErrorView.setVisibility(View.GONE)
        val detailList = data.contentList
        isLoading = false
        // An empty or null page returns before the count is updated and before hideLoadingView is
        // called on the list.
        if (ListUtils.isEmpty(detailList)) {
            return
        }
        seriesDetailList.addAll(detailList!!)
        seriesAdapter!!.setData(seriesDetailList)
        seriesAdapter!!.notifyDataSetChanged()
        // The total comes from the server response, not from the size of seriesDetailList.
        serialDetailListView.setItemTotalCount(data.totalCount)
        serialDetailListView.hideLoadingView()
    }

    /**
     * Called by the list through the listener set in initView. No check here stops a second
     * request while one is still pending.
     */
    override fun onLoadNextPage() {
        AppLogger.log(TAG, " loadNextPage")
        pageIndex++
        getViewModel().loadSeriesDetail(seriesId, pageIndex, startTime!!, endTime!!)
    }

    override fun initData() {
        val intent = intent
        seriesId = intent.getIntExtra("seriesId", 0)
        imgUrl = intent.getStringExtra("img")
        if (imgUrl != null) {
            imgUrl!!.length
        }
        // A missing extra gives a count of 0, which still picks a plural form and is highlighted
        // as "0".
        val watchCount =
            intent.getIntExtra("seriesWatchCount", 0)
        // Only the length of this text is used. It sets where the highlight ends: for a count of
        // 125 the length is 3, so the span covers [highlightStart, highlightStart + 3).
        var highStr = watchCount.toString() + ""
        var str: String = resources
            .getQuantityString(R.plurals.watch_count_video, watchCount, watchCount)
        val spannableString = SpannableString(str)
        val colorSpan =
            ForegroundColorSpan(
                resources
                    .getColor(R.color.growth_report_high_light_watch_count_color)
            )
        // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the range takes the colour, and
        // text inserted at the end does not.
        spannableString.setSpan(
            colorSpan,
            highlightStart,
            highlightStart + highStr.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        watchCountView!!.setText(spannableString)
        val seriesName = intent.getStringExtra("seriesName")
        serialNameView!!.setText(seriesName)
        startTime = intent.getStringExtra("startTime")
        endTime = intent.getStringExtra("endTime")
        // startTime and endTime are required extras: if either is missing, this assertion throws
        // before any load starts.
        getViewModel().loadSeriesDetail(seriesId, pageIndex, startTime!!, endTime!!)
    }

    override fun initView() {
        // The starting orientation is saved so that onConfigurationChanged can tell a real
        // rotation apart from other configuration changes.
        currentOrientation = resources.configuration.orientation
        AppLogger.log(TAG, " initView mCurrentOrientation: $currentOrientation")
        setContentView(R.layout.layout_growth_report_series_watch_detail_pad)
        val mGrowthRSTitle = findViewById<VToolbar>(R.id.mGrowthSeriesBbkTitle)
        mGrowthRSTitle.setTitle(mGrowthRSTitle.resources.getString(R.string.watch_details))
        mGrowthRSTitle.setNavigationIcon(3859)
        mGrowthRSTitle.setNavigationOnClickListener({ v -> finishOnClick(v) })
        serialNameView = findViewById<TextView>(R.id.serial_name)
        watchCountView = findViewById<TextView>(R.id.watch_count)
        serialDetailListView = findViewById<LoadingListView>(R.id.serial_detail_lv)
        seriesAdapter = SeriesDetailAdapter(this)
        serialDetailListView.disableScrollBar()
        serialDetailListView.setAdapter(seriesAdapter)
        serialDetailListView.setOnNextPageLoadListener(this)
        loadingView = findViewById<LoadingView>(R.id.loading)
        netErrorView = findViewById<NetErrorView>(R.id.mLoadingError)
        netErrorView.setOnClickListener({ v -> retryLoad(v) })
        // A transparent selector means tapped rows show no pressed highlight.
        serialDetailListView.setSelector(getDrawable(R.color.transparent))

    }

    override fun initViewModel() {
        // The ViewModelProvider scopes the view model to this activity. observeViewModel binds the
        // observers to this activity's lifecycle, so callbacks only arrive while it is started.
        val viewModel = ViewModelProvider(this).get(
            GrowthReportSeriesDetailViewModel::class.java
        )
        setViewModel(viewModel)
        observeViewModel()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLogger.log(
            TAG,
            " onConfigurationChanged newConfig.orientation = " + newConfig.orientation
        )
        val newOrientation = newConfig.orientation
        // Changes that leave the orientation the same return early, so margins are only
        // recalculated on an actual rotation.
        if (currentOrientation == newOrientation) {
            return
        }
        currentOrientation = newOrientation
        // Portrait and landscape each use their own dimension for both the start and end margins.
        // Any other orientation value leaves the margins as they are.
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (cardLayout != null) {
                val layoutParams =
                    cardLayout!!.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMarginStart(
                    cardLayout!!.resources.getDimensionPixelSize(
                        R.dimen.growth_report_story_watch_detail_card_margin_portrait
                    )
                )
                layoutParams.setMarginEnd(
                    cardLayout!!.resources.getDimensionPixelSize(
                        R.dimen.growth_report_story_watch_detail_card_margin_portrait
                    )
                )
                // Setting the params again requests a layout, so the new margins take effect.
                cardLayout!!.setLayoutParams(layoutParams)
            }
        } else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (cardLayout != null) {
                val layoutParams =
                    cardLayout!!.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMarginStart(
                    cardLayout!!.resources.getDimensionPixelSize(
                        R.dimen.growth_report_story_watch_detail_card_margin
                    )
                )
                layoutParams.setMarginEnd(
                    cardLayout!!.resources.getDimensionPixelSize(
                        R.dimen.growth_report_story_watch_detail_card_margin
                    )
                )
                cardLayout!!.setLayoutParams(layoutParams)
            }
        }
    }

    private fun finishOnClick(v: View) {
        finish()
    }

    private fun onHistoryChanged(data: HistorySeriesDetailBean) {
        showHistoryDetail(data)
    }

    private fun onErrorChanged(errorCode: Int) {
        showError(errorCode)
    }

    companion object {
        private val TAG = GrowthReportSeriesDetailPadActivity::class.java.simpleName
        /**
         * Start offset of the coloured count inside the plural string: 0 when the language is
         * "en", and 2 for every other language. It is computed once, when the companion object is
         * initialised, so it does not follow a later change of language in the same process.
         */
        private val highlightStart: Int = if (MixModeUtils.getLanguage() == "en") 0 else 2
    }
}
