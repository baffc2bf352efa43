/*
 * Shows a paged list of stories for one category and reports which stories scroll into view.
 * CategoryPresenter does the fetching and calls back showStories or showNetworkError. onCreate
 * reads the arguments and requests page 1. onActivityCreated then attaches the refresh header, the
 * list, the adapter and load-more. pageNo is shared by every path: refresh sets it to 1, load-more
 * raises it before asking, and a failed later page lowers it again. Exposure reporting stays off
 * until startExposure runs, and storyItems keeps each story from being reported twice.
 */
package com.vivo.childrenmode.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.CategoryContract
import com.vivo.childrenmode.bean.ChildActivityCategoryBean
import com.vivo.childrenmode.bean.StoriesBean
import com.vivo.childrenmode.bean.StoryItemBean
import com.vivo.childrenmode.common.report.ExposureHelper
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.util.IoUtils
import com.vivo.childrenmode.presenter.CategoryPresenter
import com.vivo.childrenmode.ui.adapter.StoryAdapter
import com.vivo.childrenmode.ui.view.RefreshCustomHeader
import com.vivo.childrenmode.util.LogUtil2

import com.chad.library.adapter.base.listener.OnLoadMoreListener

import kotlinx.android.synthetic.main.layout_fragment_story.*

import kotlin.math.min

class StoryFragment : Fragment(), CategoryContract.CategoryView {

    private val TAG = "StoryItemFragment"
    /**
     * Holds -1 when the arguments carry no categoryId; resetState sets it to 0.
     */
    private var categoryId: Long? = null
    private var categoryName: String? = null
    private var fragmentId = 0
    private var pageNo = 1
    private var adapter: StoryAdapter? = null
    private var presenter: CategoryPresenter? = null
    /**
     * Stories already passed to the exposure tracker; nothing shown here ever removes them.
     */
    private val storyItems = ArrayList<StoryItemBean>()
    /**
     * While true, exposure callbacks return at once; only startExposure clears it.
     */
    private var firstLoad = true
    private var exposureHelper: ExposureHelper? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = CategoryPresenter(this, activity as FragmentActivity)
        categoryId = requireArguments().getLong("categoryId", -1)
        categoryName = requireArguments().getString("categoryName", "")
        fragmentId = requireArguments().getInt("fragmentId", 0)
        // This request goes out before any view exists, and showStories returns early while view
        // is null.
        presenter!!.getStories(categoryId!!, pageNo)
        LogUtil2.debug(TAG, "onCreate mCategoryId: $categoryId")
        // Built here so that initRefreshLayout can attach it once the view exists.
        adapter = StoryAdapter(activity as FragmentActivity, fragmentId, categoryName!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtil2.debug(TAG, "onCreateView")
        return inflater.inflate(
            R.layout.layout_fragment_story,
            container, false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRefreshLayout()
    }


    private fun initRefreshLayout() {
        val header = RefreshCustomHeader(activity as FragmentActivity)
        mStoryRefreshLayout.setRefreshHeader(header)
        //下拉刷新
        mStoryRefreshLayout.setOnRefreshListener {
            // Going back to page 1 makes showStories replace the list instead of appending to it.
            pageNo = 1
            presenter!!.getStories(categoryId!!, pageNo)
        }

        mStoryRecyclerView.layoutManager = LinearLayoutManager(activity as FragmentActivity)
        mStoryRecyclerView.adapter = adapter
        adapter!!.setEmptyView(R.layout.custom_empty_layout)
        // The empty layout stays hidden until page 1 actually comes back empty, so it does not
        // flash during the first load.
        adapter!!.isUseEmpty = false
        adapter!!.loadMoreModule.setOnLoadMoreListener(OnLoadMoreListener {
            // pageNo is raised before the request, so it already names the page being loaded. For
            // example, after page 2 this asks for 3, and a failure brings it back to 2.
            presenter!!.getStories(categoryId!!, ++pageNo)
        })
        initExposure()
    }

    override fun showStories(result: StoriesBean?) {
        // Drops replies that arrive after the activity is finishing or while no view is attached.
        if (isActivityGone || view == null) {
            return
        }
        LogUtil2.debug(TAG, "showStories pageNo:${result?.pageNo}")
        if (result != null) {
            val list = result.bookVOList
            // An empty page 1 turns on the empty view. An empty later page just ends load-more.
            if (IoUtils.isEmpty(list)) {
                if (pageNo == 1) {
                    adapter!!.isUseEmpty = true
                    adapter!!.setList(result.bookVOList)
                } else {
                    adapter!!.loadMoreModule.loadMoreEnd(false)
                }
                mStoryRefreshLayout.finishRefresh(true)
                return
            }

            // 数据集替换处理
            if (pageNo == 1) {
                adapter!!.setList(list!!)
                // Only fragmentId 0 starts exposure on its own; other instances need startExposure
                // to be called.
                if (fragmentId == 0) {
                    startExposure()
                }
            } else {
                adapter!!.addData(list!!)
            }

            // With no more pages, the end of load-more is delayed 100 ms so the list can lay out
            // before its visibility is checked.
            if (result.hasMore) {
                //说明这一页加载完毕了，可以继续加载下一页的数据
                adapter!!.loadMoreModule.loadMoreComplete()
            } else {
                //说明没有更多内容了
                mStoryRecyclerView.postDelayed({
                    if (isActivityGone) return@postDelayed
                    // On a single page that fits entirely on screen, the footer is shown together
                    // with the empty view.
                    if (pageNo == 1) {
                        val layoutManager =
                            (mStoryRecyclerView!!.layoutManager as LinearLayoutManager)
                        val firstItemVisible =
                            (isLastItemVisible(layoutManager))
                        if (firstItemVisible) {
                            adapter!!.footerWithEmptyEnable = true
                        }
                    }
                    adapter!!.loadMoreModule.loadMoreEnd(false)
                }, 100)

            }
            mStoryRefreshLayout.finishRefresh(true)
        } else if (pageNo > 1) {
            // A failed next page keeps the stories shown and is asked for again.
            pageNo--
            adapter!!.loadMoreModule.loadMoreFail()
            mStoryRefreshLayout.finishRefresh(false)
        } else {
            // A failed first page clears whatever list was shown.
            adapter!!.setList(null)
            mStoryRefreshLayout.finishRefresh(false)
        }
    }

    override fun showCategories(result: List<ChildActivityCategoryBean?>?) {
        LogUtil2.debug(TAG, "showCategories")
    }

    override fun showUrl(url: String) {
        LogUtil2.debug(TAG, "showUrl $url")
    }

    override fun showNetworkError() {
        LogUtil2.error(TAG, "showNetworkError")
        // Same rollback as a null result: only a failed later page lowers pageNo.
        if (pageNo > 1) {
            pageNo--
            adapter!!.loadMoreModule.loadMoreFail()
        }
        mStoryRefreshLayout.finishRefresh(false)
    }

    private val isActivityGone: Boolean
        get() {
            val activity = activity
            return (activity == null || activity.isFinishing || activity.isDestroyed)
        }

    private fun isLastItemVisible(layoutManager: LinearLayoutManager): Boolean {
        // True only when the whole list fits on screen. With an itemCount of 5, the last visible
        // position 4 gives 4 + 1 == 5, and position 0 must also be fully visible.
        return (layoutManager.findLastVisibleItemPosition() + 1 == adapter!!.itemCount && layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
    }

    override fun onDestroy() {
        LogUtil2.debug(TAG, "onDestroy")
        resetState()
        super.onDestroy()
    }

    private fun resetState() {
        // Sets categoryId to 0 and pageNo to 1.
        categoryId = 0
        pageNo = 1
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        // The ?. call does nothing when the layout's view is not available.
        mStoryRefreshLayout?.setEnableLoadMore(enabled)
    }


    fun getPresenter(): CategoryPresenter? {
        return presenter
    }

    fun getCategoryId(): Long? {
        return categoryId
    }

    fun getCategoryName(): String? {
        return categoryName
    }

    fun getPageNo(): Int {
        return pageNo
    }

    /**
     * Changes the page that the next load-more increments from.
     */
    fun setPageNo(int: Int) {
        pageNo = int
    }

    fun getAdapter(): StoryAdapter? {
        return adapter
    }

    fun getStoryItems(): ArrayList<StoryItemBean> {
        return storyItems
    }

    fun isFirstLoad(): Boolean {
        return firstLoad
    }

    /**
     * The listener gets the range of visible adapter positions and reports only stories it has not
     * reported before.
     */
    private fun initExposure() {
        exposureHelper =
            ExposureHelper.create(mStoryRecyclerView, object : ExposureHelper.ExposureListener {
                override fun onExposed(firstVisible: Int, lastVisible: Int) {

                    if (isFirstLoad()) {
                        return
                    }

                    val list = ArrayList<StoryItemBean>()
                    val items = getAdapter()!!.data
                    if (items == null || items.isEmpty()) {
                        return
                    }

                    // Limits the range to real items. With 10 items and lastVisible 12, the loop
                    // stops at 9.
                    val maxIndex = min(items.size - 1, lastVisible)

                    for (i in firstVisible..maxIndex) {
                        // Deduplicates through StoryItemBean equality, using contains on a list.
                        if (getStoryItems().contains(items[i]).not()) {
                            list.add(items[i])
                            getStoryItems().add(items[i])
                        }
                    }

                    // The report is sent only when a category name is set.
                    getCategoryName()?.also { name ->
                        ExposureTracker.getInstance().reportExposure(name, list)
                    }
                }
            })
    }

    fun startExposure() {
        // firstLoad is cleared first so the posted check is not skipped. post waits until after
        // layout, so the visible positions are current.
        firstLoad = false
        mStoryRecyclerView.post {
            exposureHelper?.checkExposure(mStoryRecyclerView)
        }
    }

}
