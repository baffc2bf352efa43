/*
 * Wraps a ListView, built in code, whose footer shows either a loading spinner or an end text. The
 * scroll listener drives paging. onScroll counts content rows, sets canLoadMore and reports to
 * ScrollCallback. Scroll-state changes then either show the spinner and ask OnNextPageLoadListener
 * for a page, or show the end text. isLoading blocks repeat requests until hideLoadingView or
 * resetState clears it. Callers must keep setItemTotalCount, and on pads the pad counts, current
 * for these choices to be right.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.widget.setHoldingModeEnabled
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.common.util.DeviceUtils as ScreenUtils
import com.vivo.childrenmode.util.LogUtil2 as LogUtil

class LoadingListView : FrameLayout {

    companion object {
        private val TAG = LoadingListView::class.java.simpleName
    }
    /**
     * Scroll callback, invoked on every scroll of the list.
     */
    interface ScrollCallback {
        /**
         * Called with true if fewer items are visible than the list holds.
         */
        fun onLoadingStateChanged(loading: Boolean)

        /**
         * Called with true if the first visible item is not the first item of the list.
         */
        fun onScrollDirectionChanged(scrollingUp: Boolean)
    }

    lateinit var listView: ListView
        private set
    /**
     * Hidden until a load or end state is shown; once added as a footer it counts in
     * footerViewsCount, which the scroll maths subtracts.
     */
    lateinit var mFootView: View
    private var loadingView: LoadingView? = null
    private lateinit var bottomEndText: TextView
    private var scrollCallback: ScrollCallback? = null
    /**
     * Expected total of items, set by setItemTotalCount and compared against the counted content
     * rows.
     */
    private var totalItemCount = 0
    private var padTotalCount = 0
    private var padShowedCount = 0
    /**
     * Set by notifyNextPage; cleared only by hideLoadingView or resetState.
     */
    private var isLoading = false
    /**
     * Becomes true in onScroll once fewer rows are visible than the total; only resetState sets it
     * false again.
     */
    private var canLoadMore = false
    private var bottomText: String? = null
    var mOnNextPageLoadListener: OnNextPageLoadListener? = null
    private val scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        // Content-row count, excluding headers and footers, from the latest onScroll;
        // onScrollStateChanged compares it with the last visible row.
        private var lastScrollIndex = 0
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // Example: 12 adapter rows with 1 header and 1 footer give realContentCount 11 and
            // newLastScrollIndex 10, never below 0.
            val realContentCount = totalItemCount - listView.footerViewsCount
            val newLastScrollIndex = (realContentCount - listView.headerViewsCount).coerceAtLeast(0)
            // Counts the visible rows minus headers and footers, which can go negative when only
            // those are on screen.
            val realLastVisiblePosition = visibleItemCount - listView.footerViewsCount - listView.headerViewsCount
            // Uses the field, not the onScroll parameter of the same name.
            if (realLastVisiblePosition < this@LoadingListView.totalItemCount) {
                canLoadMore = true
            }
            lastScrollIndex = newLastScrollIndex
            if (firstVisibleItem != 0) {
                scrollCallback?.onScrollDirectionChanged(true)
            } else {
                scrollCallback?.onScrollDirectionChanged(false)
            }
            // False means every content row fits on screen.
            if (realLastVisiblePosition >= newLastScrollIndex) {
                scrollCallback?.onLoadingStateChanged(false)
            } else {
                scrollCallback?.onLoadingStateChanged(true)
            }
        }

        override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
            // Leaves early while a page request is outstanding, so one scroll cannot fire several
            // requests.
            if (isLoading == true) return
            // no need load
            if (!canLoadMore) return
            val lastVisiblePosition = absListView.lastVisiblePosition
            // lastVisiblePosition is an adapter index that includes headers. Example: with 1
            // header, 10 rows and the footer at 11, we get 11-1=10, then 10-1+1=10, matching
            // lastScrollIndex 10.
            val realContentCount = lastVisiblePosition - listView.footerViewsCount
            val realLastVisiblePosition = realContentCount - listView.headerViewsCount + 1
            LogUtil.d(TAG, " onScroll scrollState: " + scrollState + " lastVisibleIndex: " + realLastVisiblePosition
                    + " mTotalCount: " + totalItemCount)
            // More items exist than are loaded: show the spinner, but request a page only once the
            // last content row is on screen.
            if (lastScrollIndex < totalItemCount) {
                mFootView.visibility = VISIBLE
                loadingView!!.visibility = VISIBLE
                bottomEndText.visibility = GONE
                if (realLastVisiblePosition == lastScrollIndex) {
                    notifyNextPage()
                }
            } else {
                // When the loaded rows already reach the total, pads may still page on their own
                // pad counts; other devices go straight to the end text.
                if (DeviceUtils.isPad()) {
                    if (padShowedCount < padTotalCount) {
                        notifyNextPage()
                    } else {
                        showEndText()
                    }
                } else {
                    showEndText()
                }
            }
        }

    }

    //is need load more listener
    interface OnNextPageLoadListener {
        fun onLoadNextPage()
    }

    fun setOnNextPageLoadListener(listener: OnNextPageLoadListener?) {
        mOnNextPageLoadListener = listener
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    @SuppressLint("Recycle")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Only this constructor reads bottom_text; the others leave bottomText null, so initViews
        // keeps the layout's text.
        val array = context.obtainStyledAttributes(attrs, R.styleable.LoadingListView)
        try {
            bottomText = array.getString(R.styleable.LoadingListView_bottom_text)
        } finally {
            array.recycle()
        }
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    @SuppressLint("InflateParams")
    private fun initViews() {
        listView = ListView(context)
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        listView.layoutParams = layoutParams
        listView.divider = null
        listView.isVerticalScrollBarEnabled = false
        listView.isFastScrollEnabled = false
        listView.selector = ColorDrawable(Color.TRANSPARENT)
        listView.setOnScrollListener(scrollListener)
        if (!DeviceUtils.isPad()) {
            listView.dividerHeight = ScreenUtils.dp2px(27f)
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            listView.setHoldingModeEnabled(false)
        }
        mFootView = LayoutInflater.from(context).inflate(R.layout.layout_listview_bottom_loading_view, null)
        mFootView.visibility = GONE
        // Added as non-selectable, so tapping the footer does not act as an item click.
        listView.addFooterView(mFootView, null, false)
        loadingView = mFootView.findViewById(R.id.bottom_loading)
        bottomEndText = mFootView.findViewById(R.id.bottom_end_text)
        // bottomText has already been read by this point, because the two-argument constructor
        // reads the attribute before calling initViews.
        if (bottomText != null) {
            bottomEndText.text = bottomText
        }
        bottomEndText.visibility = GONE
        addView(listView)
    }

    private fun notifyNextPage() {
        // Set before the listener runs, so scroll-state changes made while the page loads return
        // early.
        isLoading = true
        mOnNextPageLoadListener?.onLoadNextPage()
    }

    fun hideDivider() {
        listView.divider = null
        listView.dividerHeight = 0
    }

    /**
     * Clearing isLoading allows the next request; the footer itself stays visible.
     */
    fun hideLoadingView() {
        loadingView!!.visibility = GONE
        isLoading = false
    }

    /**
     * After this no page is requested until onScroll again finds fewer visible rows than
     * totalItemCount.
     */
    fun resetState() {
        isLoading = false
        canLoadMore = false
        bottomEndText.visibility = GONE
    }

    fun showEndText() {
        mFootView.visibility = VISIBLE
        bottomEndText.visibility = VISIBLE
        loadingView!!.visibility = GONE
    }

    fun scrollToTop() {
        val top = listView.scrollY
        if (top == 0) {
            listView.smoothScrollToPositionFromTop(0, 0)
        }
    }

    fun disableScrollBar() {
        listView.isVerticalScrollBarEnabled = false
    }

    fun addHeaderView(headerView: View?) {
        listView.addHeaderView(headerView)
    }

    fun setScrollCallback(scrollCallback: ScrollCallback) {
        this.scrollCallback = scrollCallback
    }

    fun setAdapter(adapter: BaseAdapter?) {
        listView.adapter = adapter
    }

    fun setBottomEndText(text: String?) {
        bottomEndText.text = text
    }

    /**
     * Must be updated as data arrives; onScroll and onScrollStateChanged both compare against it.
     */
    fun setItemTotalCount(itemTotalCount: Int) {
        totalItemCount = itemTotalCount
    }

    fun setLoadingText(text: String?) {
        loadingView!!.setLoadingText(text)
    }

    fun setLoadingTextSize(size: Float) {
        loadingView!!.setLoadingTextSize(size)
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        listView.onItemClickListener = listener
    }

    /**
     * Used only on pads, once the loaded rows have reached totalItemCount.
     */
    fun setPadShowedCount(count: Int) {
        padShowedCount = count
    }

    fun setPadTotalCount(count: Int) {
        padTotalCount = count
    }

    fun setSelector(selector: Drawable?) {
        listView.selector = selector
    }
}
