/*
 * Shows a two-column grid of series items for a time range taken from the launching intent, loaded
 * page by page through GrowthReportViewModel2 into a FootPrintAdapter. initView must run before
 * initData, because initData uses the list view and the toolbar header that initView sets up.
 * initData creates the adapter and layout manager and requests page 1. The view model's LiveData
 * observers send each loaded page to showContent and each error to showError. The load-more
 * listener and the retry click share mPageNum to decide which page to ask for next.
 */
package com.vivo.childrenmode.app_common.growthreport.activity

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.torviria.widget.toolbar.VToolbar
import com.vivo.childrenmode.app_baselib.ui.activity.BaseActivity
import com.vivo.childrenmode.app_baselib.ui.widget.LoadingView
import com.vivo.childrenmode.app_baselib.ui.widget.NetErrorView
import com.vivo.childrenmode.app_baselib.util.AccountInfo
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.app_baselib.util.ListUtils
import com.vivo.childrenmode.app_common.R
import com.vivo.childrenmode.app_common.growthreport.entity.HistorySeriesEntity
import com.vivo.childrenmode.app_common.media.entity.SeriesItemEntity
import adapter.FootPrintAdapter
import viewmodel.GrowthReportViewModel2

class GrowthReportFootPrintPadActivity : BaseActivity<GrowthReportViewModel2>() {
    companion object {
        private val TAG: String = GrowthReportFootPrintPadActivity::class.java.simpleName
    }
    private lateinit var mFootprintLv: RecyclerView
    private val mContentList: MutableList<SeriesItemEntity> = ArrayList()
    private var mFootPrintAdapter: FootPrintAdapter? = null
    private lateinit var mLoadingView: LoadingView
    private lateinit var mNetErrorView: NetErrorView
    /**
     * The page number of the last request. It starts at 1, onLoadMore raises it before asking for
     * the next page, and showContent compares it with 1 to decide between replacing and appending.
     */
    private var mPageNum: Int = 1
    /**
     * Copied from each non-empty page. When it is false, the footer is switched to its end state.
     */
    private var mHasMore: Boolean = false
    /**
     * Both times come from intent extras in initData and are forced non-null with !! on every
     * load, so a missing extra throws at the first request.
     */
    private var mStartTime: String? = null
    private var mEndTime: String? = null

    private var mCurrentOrientation = 0
    private lateinit var mGrowthFootprintBbkTitleOS3: VToolbar
    /**
     * Inflated only in the OS3 branch of initView. Otherwise it stays null, and initData adds no
     * header.
     */
    private var mHeadTextView: TextView? = null


    private fun onBackClick(vTitle: View) {
        finish()
    }

    private fun onTitleClick(title: View) {
        if (mFootprintLv.scrollY == 0){
            mFootprintLv.r1(0, 0)
            mFootprintLv.n1(0)
        }
    }

    private fun onLoadMore(){
        // With an End status nothing is requested and mPageNum is left unchanged.
        val currentLoadMoreStatus = mFootPrintAdapter?.getLoadMoreModule()?.getLoadMoreStatus()
        if (currentLoadMoreStatus != LoadMoreStatus.End) {
            mFootPrintAdapter?.prepareLoadMore()
            // Example: after the first page mPageNum is 1, so this requests page 2 and leaves
            // mPageNum at 2.
            getViewModel().loadHistorySeries(++mPageNum, AccountInfo.getUserId(), mStartTime!!, mEndTime!!)
        }
    }

    private fun onRetryClick(view: View){
        mNetErrorView.visibility = View.GONE
        mLoadingView.visibility = View.VISIBLE
        // Requests mPageNum as it stands. After a failed load-more for page 2 the counter is
        // already 2, so the retry asks for page 2 again, not page 1.
        getViewModel().loadHistorySeries(mPageNum, AccountInfo.getUserId(), mStartTime!!, mEndTime!!)
    }

    override fun initView() {
        mCurrentOrientation= resources.configuration.orientation
        AppLogger.d(TAG, " initView mCurrentOrientation: " + mCurrentOrientation)
        setContentView(R.layout.layout_growth_report_footprint_more_pad)
        if (DeviceUtils.isOs3()){
            mGrowthFootprintBbkTitleOS3 = findViewById(R.id.mGrowthFootprintBbkTitleOS3)
            mGrowthFootprintBbkTitleOS3.setTitle(mGrowthFootprintBbkTitleOS3.resources.getString(R.string.growth_report_footprint))
            mGrowthFootprintBbkTitleOS3.setNavigationIcon(3859)
            mGrowthFootprintBbkTitleOS3.setNavigationOnClickListener {vTitle -> onBackClick(vTitle)}
            mGrowthFootprintBbkTitleOS3.setOnTitleClickListener { onTitleClick(it) }
            // Inflated without a parent and attached later as the adapter's header in initData.
            mHeadTextView = LayoutInflater.from(this).inflate(R.layout.child_footprint_head_textview, null) as TextView
        }
        mLoadingView = findViewById(R.id.loading)
        mNetErrorView = findViewById(R.id.mLoadingError)
        mNetErrorView.setOnClickListener { view -> onRetryClick(view) }
        mFootprintLv = findViewById(R.id.footprint_lv)

    }

    override fun initData() {
        mHeadTextView?.setText(getString(R.string.child_recommend_video_desc))
        val intent = intent
        mStartTime = intent.getStringExtra("start_time")
        mEndTime = intent.getStringExtra("end_time")
        // Created only after the start and end extras are read, since the adapter receives them.
        mFootPrintAdapter = FootPrintAdapter(this, mStartTime, mEndTime)
        mFootPrintAdapter?.getLoadMoreModule()?.setOnLoadMoreListener {
            onLoadMore()
        }
        mFootprintLv.setAdapter(mFootPrintAdapter)
        mHeadTextView?.let { mFootPrintAdapter!!.addHeaderView(it) }

        // Two columns per row, so ordinary items take one span each and fill the grid in pairs.
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // The header at position 0 and the load-more row take the full width.
            override fun getSpanSize(position: Int): Int {
                return if (mFootPrintAdapter?.getLoadMoreViewPosition() == position || position == 0) {
                    2
                } else {
                    1
                }
            }
        })
        mFootprintLv.setLayoutManager(layoutManager)
        // The first page is requested only after the adapter and layout manager are attached, so
        // the result can be shown at once.
        getViewModel().loadHistorySeries(mPageNum, AccountInfo.getUserId(), mStartTime!!, mEndTime!!)
    }

    override fun initViewModel() {
        setViewModel(ViewModelProvider(this).get(
            GrowthReportViewModel2::class.java))
        val viewModel = getViewModel()
        // Both observers use the activity as lifecycle owner. The handlers below assert the posted
        // value with !!, so a null value throws.
        viewModel.getHistorySeriesData().observe(this) { historySeriesEntity -> onHistoryLoaded(historySeriesEntity) }
        viewModel.getErrorType().observe(this) { type -> onErrorChanged(type) }
    }

    private fun onErrorChanged(type: Int?) {
        showError(type!!)
    }

    private fun onHistoryLoaded(historySeriesEntity: HistorySeriesEntity?) {
        showContent(historySeriesEntity!!)
    }

    private fun showError(type: Int) {
        AppLogger.e(TAG, " onGrowthReportError type: $type")
        // The refresh layout is looked up by id on each call rather than kept in a field.
        findViewById<View>(R.id.mRefreshLayout).setVisibility(View.GONE)
        mLoadingView.visibility = View.GONE
        mNetErrorView.visibility = View.VISIBLE
        // Marks the footer as failed, so a later load-more attempt can start again from this
        // state.
        mFootPrintAdapter?.getLoadMoreModule()?.loadMoreFail()
    }

    private fun showContent(list: HistorySeriesEntity) {
        // A page with no items hides the loading view and returns here. Other visibility,
        // mHasMore and the load-more state stay exactly as they were.
        if (ListUtils.isEmpty(list.contentList)){
            mLoadingView.visibility = View.GONE
            return
        }
        mHasMore = list.hasMore
        // The layout is hidden by showError, so the first successful page after an error makes it
        // visible again.
        if (findViewById<View>(R.id.mRefreshLayout).visibility != View.VISIBLE) {
            findViewById<View>(R.id.mRefreshLayout).setVisibility(View.VISIBLE)
        }
        mLoadingView.visibility = View.GONE
        mNetErrorView.visibility = View.GONE
        // mContentList collects every page received, whatever the value of mPageNum.
        mContentList.addAll(list.contentList!!)
        // Page 1 replaces the adapter's list, and any later page is appended. A retry of page 1
        // therefore does not duplicate rows.
        if (mPageNum == 1) {
            mFootPrintAdapter?.setList(list.contentList!!)
        } else {
            mFootPrintAdapter?.addData(list.contentList!!)
        }

        if (mHasMore) {
            mFootPrintAdapter?.getLoadMoreModule()?.loadMoreComplete()
        } else {
            // The end state is set 100 ms later through the list view's handler, not during this
            // call.
            mFootprintLv.postDelayed({
                mFootPrintAdapter?.getLoadMoreModule()?.loadMoreEnd()
            }, 100)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLogger.d(TAG, " onConfigurationChanged newConfig.orientation = " + newConfig.orientation)
        val orientation = newConfig.orientation
        // When the orientation is unchanged nothing happens. Otherwise only the stored value is
        // updated, and the layout is not rebuilt here.
        if (mCurrentOrientation == orientation) {
            return
        }
        mCurrentOrientation = orientation
    }
}
