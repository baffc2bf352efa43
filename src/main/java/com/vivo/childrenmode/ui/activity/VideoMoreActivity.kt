/*
 * Shows one category's series parts as a paged list with a header that states the total count.
 * onCreate reads the launching intent, configures the presenter and calls initAdapter, which also
 * requests page 1. The presenter answers through showSeriesParts, showNetError, hideLoading and
 * notifyDataChanged. The page counter is shared by load-more, display and retry logic. Click and
 * exposure reports carry the tab and category context read from the intent.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.vivo.app.VivoBaseActivity
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SeriesPartBean
import com.vivo.childrenmode.common.report.ExposureHelper
import com.vivo.childrenmode.common.report.analytics.Analytics2
import com.vivo.childrenmode.contract.VideoMoreContract
import com.vivo.childrenmode.presenter.VideoMorePresenter
import com.vivo.childrenmode.receiver.RefreshContentBroadcastReceiver
import com.vivo.childrenmode.ui.adapter.VideoMoreAdapter
import com.vivo.childrenmode.ui.view.AppLoadMoreView
import com.vivo.childrenmode.ui.view.LoadingView
import com.vivo.childrenmode.ui.view.NetErrorView
import com.vivo.childrenmode.ui.view.PlayHistoryDividerDecoration
import com.vivo.common.BbkTitleView

class VideoMoreActivity : VivoBaseActivity(), VideoMoreContract.IView, RefreshContentBroadcastReceiver.RefreshListener {

    /**
     * Read from the launching intent in onCreate. These values are stamped onto every loaded item
     * and sent with click and exposure reports.
     */
    var tabId: Int? = null
        private set
    var tabName: String? = null
        private set
    private var categoryId: Int? = null
    private var categoryName: String? = null
    /**
     * Created with this activity as its view, so results come back through the IView callbacks
     * below.
     */
    val presenter = VideoMorePresenter(this)
    val loadMoreView = AppLoadMoreView()
    val adapter = VideoMoreAdapter(this)
    /**
     * Accumulates every delivered item in arrival order. The click handler indexes this list by
     * the position the adapter reports.
     */
    val seriesParts = mutableListOf<SeriesPartBean>()
    /**
     * Page numbers start at 1. The counter is raised before each load-more request, and the
     * net-error retry reuses its current value.
     */
    var page = 1
        private set
    /**
     * Items already reported as exposed. Membership is checked with contains, so an item equal to
     * one already reported is never reported again by this activity.
     */
    private val exposedParts = mutableListOf<SeriesPartBean>()
    lateinit var headerTextView: TextView
    private val refreshReceiver = RefreshContentBroadcastReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_more)
        val title = intent.getStringExtra("first page title")
        // The launching intent must carry this title extra, because the non-null assertion throws
        // otherwise.
        setupTitleBar(title!!)
        // getIntExtra falls back to 0 when the extra is absent, so tabId is never null after this
        // line.
        tabId = intent.getIntExtra("tab_id", 0)
        tabName = intent.getStringExtra("tab_name")
        categoryId = intent.getIntExtra("categroy id",0)
        categoryName = intent.getStringExtra("categroy name")
        // categoryId was just set by getIntExtra with a default of 0, so this assertion cannot
        // fail.
        presenter.setCategoryId(categoryId!!)
        // Falls back to 2 when the intent lacks this extra.
        presenter.setKidsGroupId(intent.getIntExtra("kids group id", 2))
        // initAdapter already issues the page-1 request, so the loading view is shown only after
        // the request has started. The presenter clears it through hideLoading.
        initAdapter()
        showLoading()
        registerRefreshReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerRefreshReceiver, which is called from onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
    }

    private fun registerRefreshReceiver() {
        val manager = LocalBroadcastManager.getInstance(this)
        val filter = IntentFilter().apply { addAction("refresh_purchased_tag") }
        manager.registerReceiver(refreshReceiver, filter)
    }

    override fun onRefreshContent() {
    }

    private fun setupTitleBar(title: String) {
        showTitleLeftButton()
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        setTitle(title)
        setTitleLeftButtonClickListener(View.OnClickListener { finish() })
        // Tapping the title scrolls the list back to its first row.
        setOnTitleClickListener(View.OnClickListener { findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).scrollToPosition(0) })
    }

    fun initAdapter() {
        // The header is inflated without a parent. Its text stays unset until showSeriesParts
        // fills in the total count.
        headerTextView = LayoutInflater.from(this).inflate(R.layout.video_more_header, null) as TextView
        findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).adapter = adapter
        findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).addItemDecoration(PlayHistoryDividerDecoration(this, 1,
                R.drawable.play_history_divider, R.drawable.video_more_first_divider, 0))
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val seriesPartBean = seriesParts[i]
                startPlayActivity(seriesPartBean)
                // Inside this listener, title resolves to the activity's own title, which is
                // reported as a string.
                Analytics2.getInstance().reportSeriesClick(Analytics2.getClickEventId(), seriesPartBean, presenter.getCategoryId().toString(), title.toString(), tabId.toString(), tabName)
            }
        })
        adapter.addHeaderView(headerTextView)
        // Load-more is not triggered when the first page does not fill the screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.loadMoreView = loadMoreView
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadNextPage()
            }
        })
        adapter.loadMoreModule.isAutoLoadMore = true
        presenter.loadSeriesParts(page)
    }

    /**
     * Walks the inclusive range and skips indices outside adapter.data. For example, 0..5 with 3
     * items checks indices 0, 1 and 2 only. The report call is made even when no new item was
     * found.
     */
    fun reportExposed(startPos: Int, endPos: Int) {
        val list = mutableListOf<SeriesPartBean>()
        for (i in startPos..endPos) {
            if (i in 0..(adapter.data.size - 1)) {
                val item = adapter.data[i]
                if (!exposedParts.contains(item)) {
                    exposedParts.add(item)
                    list.add(item)
                }
            }
        }
        Analytics2.getInstance().reportSeriesExposure(list, presenter.getCategoryId().toString(), title.toString(), tabId.toString(), tabName)
    }

    private fun startPlayActivity(bean: SeriesPartBean) {
        val intent = Intent(this, VideoPlayActivity::class.java)
        intent.putExtra("seriesId", bean.id)
        intent.putExtra("seriesName", bean.title)
        intent.putExtra("tabId", bean.tabId)
        intent.putExtra("tabName", bean.tabName)
        intent.putExtra("promotion_price", bean.promotionPrice)
        intent.putExtra("categoryId",bean.categoryId)
        intent.putExtra("categoryName",bean.categoryName)
        intent.putExtra("epsi_num",bean.scenarioNum)
        intent.putExtra("need_charge",bean.needCharge)
        intent.putExtra("page_from", "7")
        startActivity(intent)
    }

    private fun loadNextPage() {
        // The counter moves before the request is sent. A failed request therefore leaves page
        // pointing at the page that failed, which the retry then reloads.
        page += 1
        presenter.loadSeriesParts(page)
    }

    private fun isLastItemVisible(layoutManager: LinearLayoutManager): Boolean {
        // True when the last visible position is the adapter's final position. For example, with
        // itemCount 12 the last visible position must be 11.
        return layoutManager.findLastVisibleItemPosition() + 1 == adapter.itemCount
    }

    private fun setupExposureListener() {
        findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).addOnScrollListener(ExposureHelper(object : ExposureHelper.ExposureListener {
            override fun onExposed(startPos: Int, endPos: Int) {
                reportExposed(startPos, endPos)
            }
        }))
    }

    /**
     * Stamps the context fields onto each item so startPlayActivity can forward them. Page 1
     * replaces the adapter contents, and later pages are appended.
     */
    override fun showSeriesParts(list: List<SeriesPartBean>, totalNum: Int, hasNext: Boolean) {
        findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).visibility = View.VISIBLE
        list.forEach {
            it.tabId = tabId ?: 0
            it.tabName = tabName ?: ""
            it.categoryId = categoryId!!
            it.categoryName = categoryName ?: ""
        }
        seriesParts.addAll(list)
        if (page == 1) {
            adapter.setList(list)
            // The exposure scroll listener is attached when page 1 is shown.
            setupExposureListener()
        } else {
            adapter.addData(list)
        }
        if (!hasNext) {
            // The 50 ms delay lets the list lay out the new rows before visibility is checked. If
            // page 1 already shows its last row, the load-more view is disabled before the list is
            // marked as ended.
            findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).postDelayed(Runnable {
                if (page == 1) {
                    val layoutManager = findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).layoutManager
                    if (isLastItemVisible(layoutManager as LinearLayoutManager)) {
                        loadMoreView.setLoadMoreEnabled(false)
                    }
                }
                adapter.loadMoreModule.loadMoreEnd()
            }, 50)
        } else {
            // More pages exist, so this resets the load-more state and allows the next scroll to
            // fetch page + 1.
            adapter.loadMoreModule.loadMoreComplete()
        }
        // The header shows the server's total count, not the number of rows loaded so far.
        headerTextView.text = getString(R.string.video_more_header_text, totalNum.toString())
    }

    override fun showNetError() {
        findViewById<RecyclerView>(R.id.mRecycleViewInVideoMore).visibility = View.GONE
        findViewById<NetErrorView>(R.id.mNetErrLayout).visibility = View.VISIBLE
        findViewById<NetErrorView>(R.id.mNetErrLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<NetErrorView>(R.id.mNetErrLayout).visibility = View.GONE
                showLoading()
                // The retry requests the current page number, which is page 1 on the first load or
                // the failed page after a load-more.
                presenter.loadSeriesParts(page)
            }
        })
    }

    override fun hideLoading() {
        findViewById<LoadingView>(R.id.mVideoMoreLoadingView).visibility = View.GONE
    }

    fun showLoading() {
        findViewById<LoadingView>(R.id.mVideoMoreLoadingView).visibility = View.VISIBLE
    }

    override fun notifyDataChanged() {
        adapter.notifyDataSetChanged()
    }

}
