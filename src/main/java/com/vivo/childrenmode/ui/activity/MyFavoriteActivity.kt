/*
 * Shows the user's favorites as a paged list and switches it between a browse mode and an edit
 * mode. In browse mode a tap opens the player and a long press enters edit mode. In edit mode a
 * tap toggles selection, the title buttons select all or cancel, and the delete button removes the
 * checked items. Loads go out through the presenter, which answers through onFavoritesLoaded,
 * onListCleared, onLoadFailed and onDeleteResult. mPage decides whether a result replaces or
 * extends the list. mEditable, mCheckedCount and mIsAllSelect are kept in step by toggleEditMode,
 * the selection helpers and updateSelectionUi. Delayed handler work and the local receiver are
 * released in onDestroy.
 */
package com.vivo.childrenmode.ui.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.FavoriteBean
import com.vivo.childrenmode.common.report.ExposureHelper
import com.vivo.childrenmode.common.report.tracker.ExposureTracker as ReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.FavoriteContract
import com.vivo.childrenmode.presenter.FavoritePresenter
import com.vivo.childrenmode.receiver.RefreshContentBroadcastReceiver
import com.vivo.childrenmode.ui.adapter.FavoriteAdapter
import com.vivo.childrenmode.ui.view.AppLoadMoreView
import com.vivo.childrenmode.ui.view.PlayHistoryDividerDecoration
import com.vivo.childrenmode.ui.view.PlayHistoryRecycleView
import com.vivo.childrenmode.ui.view.RefreshCustomHeader
import com.vivo.childrenmode.ui.view.WrapContentLinearLayoutManager
import com.vivo.childrenmode.util.LoadingHelper
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.activity_layout_my_favorite.*

class MyFavoriteActivity : Activity(), View.OnClickListener, FavoriteContract.View2, RefreshContentBroadcastReceiver.RefreshListener {
    lateinit var editStr: String
    lateinit var selectAllStr: String
    lateinit var cancelStr: String
    lateinit var myFavoriteStr: String

    // Built with this activity as its view, so the presenter's results come back through the
    // FavoriteContract.View2 overrides below.
    private val mPresenter = FavoritePresenter(this)
    // Number of checked items. Taps change it by one at a time, while selectAll, deselectAll and
    // drag selection recount it. updateSelectionUi compares it with the adapter's data size to
    // decide whether everything is selected.
    private var mCheckedCount: Int = 0
    private var mEditable: Boolean = false
    private val mLoadMoreView = AppLoadMoreView()
    // Set by updateSelectionUi, selectAll and deselectAll. When later pages arrive in edit mode,
    // onFavoritesLoaded reads it to pre-check the new rows.
    private var mIsAllSelect = false
    private val handler = Handler()
    // Registered in onCreate and unregistered in onDestroy. Its callback, onRefreshContent, has an
    // empty body here.
    private val mRefreshReceiver = RefreshContentBroadcastReceiver(this)
    private val mAdapter = FavoriteAdapter(this)
    // Items already sent in an exposure report. It only grows, so each item is reported once per
    // activity.
    private val mFavoriteList = mutableListOf<FavoriteBean>()
    // One-based page number of the latest request. Page 1 replaces the list, and any higher page
    // appends to it.
    private var mPage = 1
    // The first page-1 result goes through setNewInstance; every later page-1 result goes through
    // setList.
    private var mIsFirstQuery: Boolean = true

    companion object {
        /**
         * Wait before deciding whether to end load-more, giving the list time to lay out the new
         * rows.
         */
        const val LOAD_NEXT_PAGE_DELAY = 50L
        /**
         * Used as the duration of the delete-button slide, the delay before refreshing items, and
         * the time the delete button stays disabled after a tap.
         */
        const val DELETE_FAVORITE_DELAY = 200L
        /**
         * Delay between exiting edit mode after a successful delete and reloading page 1. It is
         * slightly longer than the 200 ms exit animation.
         */
        const val CLICK_DELETE_BTN_DELAY = 210L
    }

    fun getAdapter(): FavoriteAdapter {
        return mAdapter
    }

    fun getFavoriteList(): MutableList<FavoriteBean> {
        return mFavoriteList
    }

    fun setPage(page: Int) {
        mPage = page
    }

    fun getPage(): Int {
        return mPage
    }

    fun setSelectedCount(cnt: Int) {
        mCheckedCount = cnt
    }

    fun getSelectedCount(): Int {
        return mCheckedCount
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_layout_my_favorite)
        // Must run before initViews, because initViews reads the lateinit title strings. Reading
        // them earlier throws UninitializedPropertyAccessException.
        loadStrings()
        initViews()
        registerRefreshReceiver()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onRefreshContent() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending delayed refresh, reload and button re-enable, so none of them
        // touches views after destruction.
        handler.removeCallbacksAndMessages(null)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver)
    }

    private fun registerRefreshReceiver() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        val filter = IntentFilter()
        filter.addAction("refresh_purchased_tag")
        localBroadcastManager.registerReceiver(mRefreshReceiver, filter)
    }

    private fun loadStrings() {
        editStr = getString(R.string.edit_favorite)
        selectAllStr = getString(R.string.select_all)
        cancelStr = getString(R.string.cancel_notranslate)
        myFavoriteStr = getString(R.string.my_favorite)
    }

    // Flips mEditable and rebuilds the title bar and the adapter's click handlers for the new
    // mode. Whichever branch runs, the adapter then receives the visible row range and the new
    // mode.
    private fun toggleEditMode() {
        LoadingHelper.hideLoading()
        if (mEditable) {
            mEditable = false
            mIsAllSelect = false
            mBbkTitleInFavor.setCenterText(myFavoriteStr)
            mBbkTitleInFavor.setLeftButtonText(null)
            mBbkTitleInFavor.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
            mBbkTitleInFavor.leftButton.setTextColor(resources.getColor(R.color.black))
            mBbkTitleInFavor.rightButton.setTextColor(resources.getColor(R.color.black))

            DeviceUtils.resetEditModeStyle(mBbkTitleInFavor.leftButton)
            DeviceUtils.resetEditModeStyle(mBbkTitleInFavor.rightButton)

            mBbkTitleInFavor.setRightButtonText(editStr)
            // Rebinds the left button to finish, because entering edit mode had pointed it at
            // selectAll.
            mBbkTitleInFavor.setLeftButtonClickListener {
                finish()
            }
            mAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, p1: View, position: Int) {
                    startVideoPlayer(getAdapter().data[position])
                }
            })
            mAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
                override fun onItemLongClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                    // The pressed row is checked and the count set to 1 before toggling. Because
                    // mEditable is false at this point, toggleEditMode takes the enter branch and
                    // its updateSelectionUi call shows "1 selected".
                    getAdapter().data[position].isSelect = true
                    setSelectedCount(1)
                    toggleEditMode()
                    return true
                }
            })
            // The item refresh runs after 200 ms, the same length as the slide animation below.
            handler.postDelayed({
                getAdapter().refreshItems()
            }, DELETE_FAVORITE_DELAY)
            // Slides the delete button from one button height above its laid-out position back to
            // that position.
            ObjectAnimator.ofFloat(mDeleteBtn, "translationY", -mDeleteBtn.height.toFloat(), 0f)
                    .setDuration(DELETE_FAVORITE_DELAY)
                    .start()
        } else {
            mEditable = true
            mBbkTitleInFavor.setCenterText(getString(R.string.select_item))
            mBbkTitleInFavor.setLeftButtonText(selectAllStr)
            mBbkTitleInFavor.setRightButtonText(cancelStr)
            mBbkTitleInFavor.setRightButtonClickListener {
                clearSelectionAndExit()
            }
            mBbkTitleInFavor.setLeftButtonClickListener {
                selectAll()
            }
            mBbkTitleInFavor.leftButton.setTextColor(resources.getColor(R.color.title_right_text_color))
            mBbkTitleInFavor.rightButton.setTextColor(resources.getColor(R.color.title_right_text_color))

            DeviceUtils.applyEditModeStyle(mBbkTitleInFavor.rightButton)
            DeviceUtils.applyEditModeStyle(mBbkTitleInFavor.leftButton)

            // Runs only after mEditable is set to true, because updateSelectionUi returns early
            // outside edit mode.
            updateSelectionUi(mCheckedCount)
            handler.postDelayed({
                getAdapter().refreshItems()
            }, DELETE_FAVORITE_DELAY)
            // Moves the delete button up by its own height over 200 ms, the reverse of the exit
            // animation.
            ObjectAnimator
                    .ofFloat(mDeleteBtn, "translationY", 0f, -mDeleteBtn.height.toFloat())
                    .setDuration(DELETE_FAVORITE_DELAY)
                    .start()
            mAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(p0: BaseQuickAdapter<*, *>, p1: View, position: Int) {
                    // Toggles the row and moves the count by one in the matching direction. For
                    // example, a count of 3 drops to 2 when an already-checked row is tapped.
                    getAdapter().data[position].isSelect = !getAdapter().data[position].isSelect
                    var increaseNum = 1
                    if (!getAdapter().data[position].isSelect) {
                        increaseNum = -1
                    }
                    setSelectedCount(getSelectedCount() + increaseNum)
                    updateSelectionUi(getSelectedCount())
                    getAdapter().notifyDataSetChanged()
                }

            })
            // In edit mode a long press is swallowed and leaves the selection unchanged.
            mAdapter.setOnItemLongClickListener(LongClickConsumer)
        }

        // The cast assumes the WrapContentLinearLayoutManager installed in initViews. Replacing
        // that manager with another type would make this line throw.
        val layoutManager = mMyFavoriteRecycleView.layoutManager as WrapContentLinearLayoutManager
        val begin = layoutManager.findFirstVisibleItemPosition()
        val end = layoutManager.findLastVisibleItemPosition()

        // Positions of the first and last visible rows, for example 3 and 9, handed to the adapter
        // together with the mode.
        mAdapter.setVisibleRange(begin, end)
        mAdapter.setEditMode(mEditable)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The delete button is the only view routed to this listener.
            R.id.mDeleteBtn -> deleteSelected()
        }
    }

    fun initViews() {

        //title start
        mBbkTitleInFavor.showLeftButton()
        mBbkTitleInFavor.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        mBbkTitleInFavor.setLeftButtonClickListener {
            finish()
        }
        mBbkTitleInFavor.setCenterText(myFavoriteStr)
        mBbkTitleInFavor.setRightButtonText(editStr)
        mBbkTitleInFavor.setRightButtonClickListener {
            toggleEditMode()

            //埋点
            // 点我的收藏的“编辑”时上报
            ReportManager.getInstance().reportEditClick("1")
        }
        mBbkTitleInFavor.setOnTitleClickListener {
            // Tapping the title jumps the list back to its first row.
            mMyFavoriteRecycleView.scrollToPosition(0)
        }
        // title end

        mDeleteBtn.setOnClickListener(this)
        mNetErrorViewInFavorite.setOnClickListener {
            // Retry from the network error view: restart at page 1 and hide the error view.
            setPage(1)
            mPresenter.loadFavorites(getPage())
            mNetErrorViewInFavorite.visibility = View.GONE
        }

        mMyFavoriteRecycleView.setCheckBoxId(R.id.check_in_favorite)
        mMyFavoriteRecycleView.adapter = mAdapter
        mMyFavoriteRecycleView.layoutManager = WrapContentLinearLayoutManager(this)
        mMyFavoriteRecycleView.onMoveCheckListener = (object : PlayHistoryRecycleView.OnMoveCheckListener {
            // Handles drag selection. An empty state array is ignored. Otherwise the states are
            // applied to the adapter and the count is rebuilt by scanning every row rather than
            // adjusted. The view's stored states are then cleared so the same drag is not applied
            // a second time.
            override fun onCheckedStatesChanged(checkStates: SparseArray<Boolean>) {

                if (checkStates.size() != 0) {
                    getAdapter().applyCheckStates(checkStates)
                    setSelectedCount(0)

                    for (fav in getAdapter().data) {
                        if (fav.isSelect) {
                            setSelectedCount(getSelectedCount() + 1)
                        }
                    }
                    updateSelectionUi(getSelectedCount())
                    mMyFavoriteRecycleView.clearCheckedStates()
                    getAdapter().notifyDataSetChanged()
                }
            }
        })
        mMyFavoriteRecycleView.addItemDecoration(
                PlayHistoryDividerDecoration(
                        this,
                        DividerItemDecoration.VERTICAL,
                        R.drawable.play_history_divider,
                        R.drawable.my_favorite_first_divider,
                        0))
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val fav = getAdapter().data[position]
                startVideoPlayer(fav)
            }
        })
        mAdapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
                getAdapter().data[position].isSelect = true
                setSelectedCount(1)
                toggleEditMode()
                updateSelectionUi(getSelectedCount())
                return true
            }
        })
        // The empty view is registered but switched off. Only onListCleared turns it on, so it
        // stays hidden during loading and after load errors.
        mAdapter.setEmptyView(R.layout.favorite_empty_layout)
        mAdapter.isUseEmpty = false
        // No automatic next-page request when the first page does not fill the screen.
        mAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        mAdapter.loadMoreModule.loadMoreView = mLoadMoreView
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {

            override fun onLoadMore() {
                loadNextPage()
            }
        })
        // Scrolling near the end calls loadNextPage through the listener above.
        mAdapter.loadMoreModule.isAutoLoadMore = true

        ExposureHelper.attach(mMyFavoriteRecycleView, object : ExposureHelper.ExposureListener {
            // Clamps end to the last data index, for example end 10 with 8 items becomes 7. It
            // then collects only rows not yet in mFavoriteList and records them there. The report
            // call still runs when every row was already seen, in which case the list is empty.
            override fun onExposed(first: Int, end: Int) {
                val list = mutableListOf<FavoriteBean>()
                val v: MutableList<FavoriteBean>? = getAdapter().data
                if (!v.isNullOrEmpty()) {
                    var endPosition = end
                    if (end > v.size - 1) endPosition = v.size - 1
                    for (i in first..endPosition) {
                        if (!getFavoriteList().contains(v[i])) {
                            list.add(v[i])
                            getFavoriteList().add(v[i])
                        }
                    }
                    ReportManager.getInstance().reportExposure(list)
                }
            }
        })
        // Requests the first page; the result arrives in onFavoritesLoaded.
        mPresenter.loadFavorites(mPage)

        initRefreshLayout()
    }

    private fun initRefreshLayout() {
        mRefreshLayout.setRefreshHeader(RefreshCustomHeader(this))
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh clears the selection count, resets to page 1 and calls the
            // two-argument load overload.
            setSelectedCount(0)
            updateSelectionUi(getSelectedCount())
            setPage(1)
            mPresenter.loadFavorites(getPage(), true)
        }
    }

    private fun loadNextPage() {
        // Pre-increment advances mPage before the request, so with mPage 1 the request is for page
        // 2. onFavoritesLoaded then sees a page other than 1 and appends.
        mPresenter.loadFavorites(++mPage)
    }

    private fun startVideoPlayer(bean: FavoriteBean) {
        // Request code 2001 is the only one onActivityResult acts on.
        val it = Intent(this, VideoPlayActivity::class.java)
        it.putExtra("page_from", "3")
        it.putExtra("seriesId", bean.series.resourceId)
        it.putExtra("seriesName", bean.series.title)
        startActivityForResult(it, 2001)
        overridePendingTransition(R.anim.my_favorite_right_slide_in, R.anim.left_slide_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ignores other request codes and a null result. A missing "used_favorite_btn" extra
        // defaults to true, which triggers a reload. The list scrolls to the top only when the
        // first fully visible row is at position 2 or lower, and page 1 is then fetched again.
        if (requestCode == 2001) {
            if (data == null) {
                return
            }
            if (data.getBooleanExtra("used_favorite_btn", true)) {
                val mLayoutManager = mMyFavoriteRecycleView.layoutManager as LinearLayoutManager
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() <= 2) {
                    mMyFavoriteRecycleView.smoothScrollToPosition(0)
                }
                mPage = 1
                mPresenter.loadFavorites(mPage)
            }
            return
        }
    }

    override fun onFavoritesLoaded(data: List<FavoriteBean>, hasMore: Boolean) {
        mAdapter.isUseEmpty = false
        mNetErrorViewInFavorite.visibility = View.GONE
        // 需要首先显示出来 随后再根据情况看是否需要隐藏
        mBbkTitleInFavor.showRightButton()
        // When appending in edit mode with everything selected, the new rows are pre-checked and
        // counted. For example, 20 checked plus 10 new rows gives 30, which equals the data size
        // after addData, so the "select none" state holds.
        if (mEditable && mIsAllSelect && (mPage != 1)) {
            data.forEach {
                it.isSelect = true
                mCheckedCount++
            }
        }
        // A fresh first page in edit mode starts the count again at 0.
        if (mEditable && mPage == 1) {
            mCheckedCount = 0
        }
        if (mPage == 1 && mIsFirstQuery) {
            mAdapter.setNewInstance(data.toMutableList())
            mIsFirstQuery = false
        } else if (mPage == 1) {
            mAdapter.setList(data)
        } else {
            mAdapter.addData(data)
        }

        updateSelectionUi(mCheckedCount)
        if (!hasMore) {
            // When nothing more is left, after 50 ms: if the first page already fits on screen,
            // the footer's load-more is switched off. load-more is then marked as ended. Otherwise
            // it is marked complete so further pages can load.
            mMyFavoriteRecycleView.postDelayed({
                if (mPage == 1) {
                    val mLayoutManager = mMyFavoriteRecycleView.layoutManager as LinearLayoutManager
                    if (isAtBottom(mLayoutManager)) {
                        mLoadMoreView.setLoadMoreEnabled(false)
                    }
                }
                getAdapter().loadMoreModule.loadMoreEnd()
            }, LOAD_NEXT_PAGE_DELAY)
        } else {
            mAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    override fun onListCleared() {
        // The server list is empty: the empty view is switched on, rows are cleared and edit mode
        // is left if active. The edit button is hidden because there is nothing to edit.
        mAdapter.isUseEmpty = true
        mAdapter.data.clear()
        if (mEditable) {
            toggleEditMode()
        }
        mAdapter.notifyDataSetChanged()

        mBbkTitleInFavor.hideRightButton()
        mNetErrorViewInFavorite.visibility = View.GONE
    }

    override fun onLoadFailed() {
        // The empty view stays off and rows are dropped, so only the network error view shows. The
        // edit button is hidden until a later successful load shows it again.
        mAdapter.isUseEmpty = false

        if (mAdapter.data.size > 0) {
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
        }

        mBbkTitleInFavor.hideRightButton()
        mNetErrorViewInFavorite.visibility = View.VISIBLE
    }

    override fun onDeleteResult(success: Boolean) {
        // Posts to the UI thread, so the views change there whichever thread the presenter calls
        // from. On success it leaves edit mode, shows the loading indicator and reloads page 1
        // after 210 ms. On failure it shows a toast and keeps the selection.
        runOnUiThread {
            if (success) {
                toggleEditMode()
                LoadingHelper.showLoading()
                handler.postDelayed({
                    setPage(1)
                    mPresenter.loadFavorites(getPage())
                }, CLICK_DELETE_BTN_DELAY)
            } else {
                Toast.makeText(this, R.string.net_err_delete_fail, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDataChanged() {
        mAdapter.notifyDataSetChanged()
    }

    // 第一页内容不满一屏时返回 true
    private fun isAtBottom(layoutManager: LinearLayoutManager): Boolean {
        // Compares against the adapter's itemCount. For example, 5 rows with last visible index 4
        // and first fully visible index 0 gives true.
        return (layoutManager.findLastVisibleItemPosition() + 1 == mAdapter.itemCount && layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
    }

    // Does nothing outside edit mode. When the count equals the data size, the left button becomes
    // "select none" and deselects. Otherwise it offers select all. A count of 0 disables the
    // delete button and shows the neutral prompt.
    private fun updateSelectionUi(selectedCount: Int) {
        if (!mEditable) {
            return
        }
        if (selectedCount == mAdapter.data.size) {
            mBbkTitleInFavor.setLeftButtonText(resources.getText(R.string.select_no_one))
            mIsAllSelect = true
            mBbkTitleInFavor.setLeftButtonClickListener {
                deselectAll()
            }
        } else {
            mBbkTitleInFavor.setLeftButtonText(resources.getText(R.string.select_all))
            mIsAllSelect = false
            mBbkTitleInFavor.setLeftButtonClickListener {
                selectAll()
            }
        }
        if (selectedCount != 0) {
            mDeleteBtn.isEnabled = true
            mDeleteBtn.setTextColor(resources.getColor(R.color.play_history_delete_btn))
            mBbkTitleInFavor
                    .setCenterText(String.format(resources.getString(R.string.have_selected_notranslate), mCheckedCount))
        } else {
            mDeleteBtn.isEnabled = false
            mDeleteBtn.setTextColor(resources.getColor(R.color.play_history_delete_btn_index0))
            mBbkTitleInFavor
                    .setCenterText(resources.getString(R.string.select_item))
        }
    }

    private fun clearSelectionAndExit() {
        // Unchecks every row, zeroes the count and clears the drag states, then leaves edit mode.
        mAdapter.data.forEach {
            it.isSelect = false
        }
        setSelectedCount(0)
        mMyFavoriteRecycleView.clearCheckedStates()
        toggleEditMode()
    }

    private fun selectAll() {
        // Recounts while checking, so the count ends equal to the data size, for example 12 rows
        // gives 12. updateSelectionUi then sees them equal and offers "select none".
        setSelectedCount(0)
        mAdapter.data.forEach {
            it.isSelect = true
            setSelectedCount(getSelectedCount() + 1)
        }
        updateSelectionUi(getSelectedCount())
        mIsAllSelect = true
        mAdapter.notifyDataSetChanged()
    }

    private fun deselectAll() {
        // Unchecks every row and zeroes the count; the left button then goes back to select all.
        setSelectedCount(0)
        mAdapter.data.forEach {
            it.isSelect = false
        }
        updateSelectionUi(getSelectedCount())
        mIsAllSelect = false
        mAdapter.notifyDataSetChanged()
    }

    private fun deleteSelected() {
        // A zero count returns at once. Otherwise the list scrolls to the top when near it. The
        // button is disabled for 200 ms against repeated taps. The content ids of the checked rows
        // go to the presenter, and its answer arrives in onDeleteResult.
        if (getSelectedCount() == 0) {
            return
        }
        val mLayoutManager = mMyFavoriteRecycleView.layoutManager as LinearLayoutManager
        if (mLayoutManager.findFirstCompletelyVisibleItemPosition() <= 2) {
            mMyFavoriteRecycleView.smoothScrollToPosition(0)
        }
        mDeleteBtn.isEnabled = false
        handler.postDelayed({
            mDeleteBtn.isEnabled = true
        }, DELETE_FAVORITE_DELAY)
        val pendingDelete = ArrayList<Long>()
        val list = mutableListOf<FavoriteBean>()
        mAdapter.data.forEach {
            if (it.isSelect) {
                pendingDelete.add(it.content)
                list.add(it)
            }
        }
        mPresenter.deleteFavorites(pendingDelete)

        // 点我的收藏的“删除”时上报
        ReportManager.getInstance().reportDelete(list, "1")
    }

    override fun onBackPressed() {
        // In edit mode, Back cancels the selection instead of closing the screen.
        if (mEditable) {
            clearSelectionAndExit()
        } else {
            super.onBackPressed()
        }
    }

    override fun hideLoading() {
        // Re-enables pull-to-refresh and hides the loading view once a load ends.
        mRefreshLayout.setEnableRefresh(true)
        mMyFavoriteLoadingView.visibility = View.GONE
    }

    override fun showLoading() {
        // Pull-to-refresh is blocked while loading. The full-screen loading view appears only when
        // the list is empty, so existing rows stay visible.
        mRefreshLayout.setEnableRefresh(false)
        if (mAdapter.data.size == 0) {
            mMyFavoriteLoadingView.visibility = View.VISIBLE
        }
    }

    override fun setLoadMoreEnabled(enable: Boolean) {
        // Ends the pull-to-refresh animation and passes the flag through to finishRefresh.
        mRefreshLayout.finishRefresh(enable)
    }
}
