/*
 * Wraps a ListView in a FrameLayout and adds paged loading, with a footer row that shows either a
 * loading indicator or an end-of-list text. The scroll listener compares the scroll position with
 * the item total set by setItemTotalCount. When the last loaded row is reached and more items
 * remain, it marks loading and calls the next-page listener. The loading flag blocks further
 * requests until hideLoading or resetState clears it, so the caller should call one of them after
 * each page arrives. The footer starts hidden and is shown only by the scroll listener or
 * showFootView.
 */
package com.vivo.childrenmode.ui.view

import android.widget.setHoldingModeEnabled
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2

class LoadingListView : FrameLayout {
    companion object {
        private val TAG = LoadingListView::class.java.simpleName
    }

    /**
     * Created in initViews, which every constructor calls; the wrapper methods below forward to
     * it.
     */
    private lateinit var listView: ListView
    lateinit var mFootView: View
    interface OnNextPageLoadListener{
        public fun onNextPageLoad()
    }

    var mOnNextPageLoadListener: OnNextPageLoadListener? = null

    private var loadingView: LoadingView? = null
    /**
     * True from the moment a next-page request is sent until hideLoading or resetState; while
     * true, scroll-state changes are ignored, so only one page is requested at a time.
     */
    private var loading = false
    /**
     * Read from the XML attribute at index 0 in the two-argument constructor; copied to the footer
     * text only when non-null.
     */
    private var bottomEndTextAttr: String? = null
    private lateinit var bottomEndText: TextView
    /**
     * Total number of data items available, supplied by the caller; once the loaded count reaches
     * it, the footer shows the end text instead of loading.
     */
    private var itemTotalCount = 0
    /**
     * Set by onScroll and cleared only by resetState; onScrollStateChanged does nothing while it
     * is false.
     */
    private var scrolledToEnd = false
    constructor(context: Context): super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        // The attribute must be read before initViews, because initViews copies it into the end
        // text view.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingListView)
        try {
            bottomEndTextAttr = typeArray.getString(0)
        } finally {
            typeArray.recycle()
        }
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet,defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        listView = ListView(context)
        val rlp = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        listView.layoutParams = rlp
        listView.divider = null
        listView.setOnScrollListener(scrollListener)
        // The 10dp height is applied after clearing the divider drawable, so rows are separated by
        // a blank gap.
        listView.dividerHeight = DeviceUtils.ioUtils.dp2px(ChildrenModeAppLication.getInstance(), 10f)
        listView.setHoldingModeEnabled(false)
        mFootView = LayoutInflater.from(context).inflate(R.layout.layout_listview_bottom_loading_view,null)
        mFootView.visibility = View.GONE
        // Added as a non-selectable row, so it counts in footerViewsCount and in list positions
        // even while hidden.
        listView.addFooterView(mFootView, null, false)
        loadingView = mFootView.findViewById(R.id.bottom_loading)
        bottomEndText = mFootView.findViewById(R.id.bottom_end_text)
        if (null != bottomEndTextAttr) {
            bottomEndText.text = bottomEndTextAttr
        }
        bottomEndText.visibility = View.GONE
        addView(listView)
    }

    fun setAdapter(adapter: BaseAdapter?) {
        listView.adapter = adapter
    }

    private fun notifyNextPageLoad() {
        loading = true
        mOnNextPageLoadListener?.onNextPageLoad()
    }

    /**
     * Hides only the spinner and leaves the footer row visible; clearing loading lets the next
     * scroll-state change request another page.
     */
    fun hideLoading() {
        loadingView!!.visibility = View.GONE
        loading = false
    }

    /**
     * End-of-list state: the footer is shown with the end text in place of the spinner.
     */
    fun showFootView() {
        mFootView.visibility = View.VISIBLE
        bottomEndText.visibility = View.VISIBLE
        loadingView!!.visibility = View.GONE
    }

    fun setSelector(drawable: Drawable?) {
        listView.selector = drawable
    }

    fun addHeaderView(view: View?) {
        listView.addHeaderView(view)
    }

    fun setBottomEndText(text: String?) {
        bottomEndText.text = text
    }

    fun setLoadingText(text: String?) {
        loadingView!!.setLoadingText(text)
    }

    fun setLoadingTextSize(dimension: Float) {
        loadingView!!.setLoadingTextSize(dimension)
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        listView.onItemClickListener = listener
    }

    /**
     * With the default of 0 no page is ever requested, because the count compared against it is
     * never negative.
     */
    fun setItemTotalCount(totalCount: Int) {
        itemTotalCount = totalCount
    }

    fun setOnNextPageLoadListener(listener: OnNextPageLoadListener?) {
        mOnNextPageLoadListener = listener
    }

    private val scrollListener: AbsListView.OnScrollListener = ScrollListener()

    // Requests the next page once the list has been scrolled to its last loaded item
    private inner class ScrollListener : AbsListView.OnScrollListener{
        // Number of loaded data rows (adapter rows minus header and footer rows), refreshed on
        // each onScroll.
        private var lastVisibleCount: Int = 0
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (loading || !scrolledToEnd) {
                return
            }
            // Example: 20 data rows, no header and one footer. When the footer row is the last
            // visible, lastVisiblePosition is 20, so position is 19 and lastVisibleIndex is 20,
            // which equals lastVisibleCount; a page is requested if itemTotalCount is above 20.
            val position = view.lastVisiblePosition - listView.footerViewsCount
            val lastVisibleIndex = position - listView.headerViewsCount + 1
            LogUtil2.d(TAG, " onScroll scrollState: " + scrollState + " lastVisibleIndex: " + lastVisibleIndex + " mTotalCount: " + itemTotalCount)
            // More items remain, so the footer shows the spinner; otherwise every item is loaded
            // and the end text is shown.
            if (lastVisibleCount < itemTotalCount) {
                mFootView.visibility = View.VISIBLE
                loadingView!!.visibility = View.VISIBLE
                bottomEndText.visibility = View.GONE
                if (lastVisibleIndex == lastVisibleCount) {
                    notifyNextPageLoad()
                }
            } else {
                showFootView()
            }
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // Clamped to zero so lastVisibleCount never goes negative.
            var count = totalItemCount - listView.footerViewsCount - listView.headerViewsCount
            if (count < 0) {
                count = 0
            }
            val position = visibleItemCount - listView.footerViewsCount
            val visCount = position - listView.headerViewsCount
            // Example: 8 rows on screen with one footer gives visCount 7; with itemTotalCount 30
            // the flag is set. It is never cleared here.
            if (visCount < itemTotalCount) {
                scrolledToEnd = true
            }

            lastVisibleCount = count
        }
    }

    fun scrollToTop() {
        if (listView != null) {
            // Acts only when the ListView's own scrollY is 0, then jumps to the first row.
            if (listView.scrollY == 0) {
                listView.smoothScrollBy(0, 0)
                listView.setSelection(0)
            }
        }
    }

    /**
     * Prepares for a fresh list: allows a new request and waits for onScroll to set scrolledToEnd
     * again; the footer and spinner visibility are left as they are.
     */
    fun resetState() {
        loading = false
        scrolledToEnd = false
        bottomEndText.visibility = View.GONE
    }
}
