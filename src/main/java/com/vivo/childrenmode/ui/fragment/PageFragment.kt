/*
 * Shows one tab of categories as a two-column grid through a CategoryAdapter and reports which
 * items are exposed. setTabData or setCategoryData store the tab, the categories, the series map
 * and the folded list. onCreateView builds the adapter from whatever is stored at that moment, and
 * after that the other setters only reach the adapter once it exists. Exposure is reported when a
 * scroll goes idle, on the first scroll while the page is visible, when the page becomes visible
 * and when the adapter signals onTabShown. SpacingItemDecoration sets each item's margins by view
 * type and by its column within the grid.
 */
package com.vivo.childrenmode.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.CategoriesBean
import com.vivo.childrenmode.bean.GamesListBean
import com.vivo.childrenmode.bean.SeriesPartBean
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.ui.adapter.CategoryAdapter

class PageFragment : Fragment(), CategoryAdapter.OnVisibleListener {
    private var recyclerView: RecyclerView? = null
    private var adapter: CategoryAdapter? = null
    private var categories: List<CategoriesBean>? = null
    private var seriesMap: Map<String, List<SeriesPartBean>>? = null
    private var layoutManager: GridLayoutManager? = null
    private var editMode = false
    private var lastVisiblePosition = 0
    private var tabName: String? = null
    private var foldedCategories = ArrayList<Int>()
    private var tabCategory = CategoriesBean()
    /**
     * Holds -2 until setTabData supplies the tab's position.
     */
    private var tabPosition = -2

    fun getTabId(): Int{
        return tabCategory.id
    }

    fun setTabName(tabName: String?) {
        this.tabName = tabName
    }

    /**
     * 回到顶部
     */
    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * 是否在顶部
     */
    val isAtTop: Boolean
        get() = layoutManager != null && layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0

    /**
     * The tab and its position are always replaced; the data fields follow the reference check
     * below.
     */
    fun setTabData(tabCat: CategoriesBean, position: Int,
                   categoriesBeans: List<CategoriesBean>,
                   seriesMap: Map<String, List<SeriesPartBean>>?, foldedCategoryList: ArrayList<Int>) {
        tabCategory = tabCat
        tabPosition = position
        // Data is replaced when the list or the map is a new reference, with the folded list.
        if (this.categories !== categoriesBeans || this.seriesMap !== seriesMap) {
            this.categories = categoriesBeans
            this.seriesMap = seriesMap
            this.foldedCategories = foldedCategoryList
        }
    }
    /**
     * Replaces the data only when the list or the map is a different object; the same references
     * keep the old folded list as well.
     */
    fun setCategoryData(categories: List<CategoriesBean>?,
                        seriesMap: Map<String, List<SeriesPartBean>>?, foldedCategoryList: ArrayList<Int>) {
        if (this.categories !== categories || this.seriesMap !== seriesMap) {
            this.categories = categories
            this.seriesMap = seriesMap
            this.foldedCategories = foldedCategoryList
        }
    }

    /**
     * Walks from the last visible position down to 0 and starts the count at that position. The
     * count drops by one for each laid-out item that shows less than half its height, and
     * positions without a view leave it unchanged. For example, with the last visible position at
     * 7 and items 7 and 0 each less than half shown, getExposureList receives 5.
     */
    fun reportExposure() {
        val gridLayoutManager = layoutManager
        // layoutManager is only set in onCreateView, so this must not run before it.
        lastVisiblePosition = gridLayoutManager!!.findLastVisibleItemPosition()
        if (adapter != null) {
            val rect = Rect()
            var tempPosition = lastVisiblePosition
            var i = tempPosition
            while (tempPosition >= 0) {
                if (layoutManager != null) {
                    val view = layoutManager!!.findViewByPosition(tempPosition)
                    if (view != null) {
                        // getGlobalVisibleRect is false for a view that is entirely off screen, so
                        // such a view also counts as not visible.
                        val visible = view.getGlobalVisibleRect(rect) && rect.height() >= view.height / 2
                        if (visible.not()) {
                            i--
                        }
                    }
                }
                tempPosition--
            }
            ReportManager.getInstance().apply {
                // 把三个关键数据一并上报
                this.reportExposure(this@PageFragment.tabName,this@PageFragment.tabCategory,this@PageFragment.adapter!!.getExposureList(i))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = context
        val view = LayoutInflater.from(context).inflate(R.layout.custom_fragment_page, container, false)
        recyclerView = view.findViewById<View>(R.id.page_recycleview) as RecyclerView
        // The grid has 2 spans, and each position takes as many of them as adapter.getSpanSize
        // returns.
        layoutManager = GridLayoutManager(context, 2)
        adapter = CategoryAdapter(tabCategory,tabPosition, categories, seriesMap, foldedCategories)
        adapter!!.setEditMode(editMode)
        if (recyclerView != null) {
            recyclerView!!.setAdapter(adapter)
            recyclerView!!.setLayoutManager(layoutManager)
            recyclerView!!.addItemDecoration(SpacingItemDecoration())
        }
        layoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter!!.getSpanSize(position)
            }
        })
        // The adapter calls onTabShown through this listener, which reports exposure.
        adapter!!.addOnVisibleListener(this)
        if (recyclerView != null) {
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // This flag belongs to this one listener, so only the first scroll seen while
                // visible reports exposure.
                private var initialScroll = true

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Each time the list comes to rest, exposure is reported, followed by a slide
                    // event carrying the tab id as text.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportExposure()
                        ReportManager.getInstance().apply {
                            reportSlide(ReportManager.getSlideEvent(),this@PageFragment.tabCategory.id.toString())
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (initialScroll && userVisibleHint) {
                        // 当前fragment不在可见状态的话，就不上报了
                        reportExposure()
                        initialScroll = false
                    }
                }
            })
        }
        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only becoming visible matters; the rows are then rebound after the exposure report.
        if (!isVisibleToUser) return
        if (adapter != null) {
            reportExposure()
            adapter!!.notifyDataSetChanged()
        }
    }

    fun smoothScrollToTop() {
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun onTabShown() {
        reportExposure()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adapter != null) {
            // The listener is removed before the adapter is released.
            adapter!!.removeOnVisibleListener(this)
            adapter!!.release()
        }
    }

    fun setEditMode(editMode: Boolean) {
        // The value is stored so that an adapter created later in onCreateView starts in the same
        // mode.
        this.editMode = editMode
        if (adapter != null) {
            adapter!!.setEditMode(this.editMode)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Games data is dropped when it arrives before the adapter exists.
     */
    fun setGamesList(gamesBean: GamesListBean?) {
        if (adapter != null) {
            adapter!!.setGamesList(gamesBean)
        }
    }

    fun setSeriesTitles(seriesTitles: Map<Int, String>?) {
        if (adapter != null) {
            adapter!!.setSeriesTitles(seriesTitles)
        }
    }

    fun refreshList() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Sets margins by view type: 1001 headers and 1003 footers get side spacing, and 1002 grid
     * items get side spacing on the outer edge, betweenSpacing on the inner edge and row spacing.
     */
    private inner class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        private val firstItemTopMargin = resources.getDimensionPixelSize(R.dimen.knowledge_first_item_margin_top)
        private val sideSpacing = resources.getDimensionPixelOffset(R.dimen.nex_start_or_end_spacing)
        private val listTopMargin = resources.getDimensionPixelSize(R.dimen.study_video_list_margintop_new)
        private val tabMargin = resources.getDimensionPixelSize(R.dimen.study_video_tab_margin)
        private val bottomPadding = resources.getDimensionPixelSize(R.dimen.custom_padding)
        private val itemSpacing = resources.getDimensionPixelOffset(R.dimen.study_video_item_spacing)
        private val betweenSpacing = resources.getDimensionPixelOffset(R.dimen.study_video_item_between_spacing)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val viewType = parent.adapter!!.getItemViewType(position)
            val holder = parent.getChildViewHolder(view)
            // 1001: header, 1003: footer, 1002: grid item
            if (viewType == 1001) {
                // Only the header at position 0 uses firstItemTopMargin; later headers use
                // listTopMargin, and all headers get tabMargin below.
                outRect.left = resources.getDimensionPixelOffset(R.dimen.nex_start_or_end_spacing)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.nex_start_or_end_spacing)
                if (holder is CategoryAdapter.HeaderHolder) {
                    if (position == 0) {
                        outRect.top = firstItemTopMargin
                        outRect.bottom = tabMargin
                    } else {
                        outRect.top = listTopMargin
                        outRect.bottom = tabMargin
                    }
                }
            } else if (viewType == 1003) {
                outRect.left = resources.getDimensionPixelOffset(R.dimen.nex_start_or_end_spacing)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.nex_start_or_end_spacing)
                outRect.bottom = bottomPadding
            } else if (viewType == 1002) {
                // count the grid items above this one to find its column
                var gridItemCount = 0
                var pos = position
                // Counts this item and every grid item directly above it, stopping at the first
                // non-grid item or at position 0. With a header at 0 and grid items at 1 to 4, the
                // counts are 1, 2, 3 and 4.
                while (pos >= 1 && (parent.adapter!!.getItemViewType(pos) == 1002)) {
                    gridItemCount++
                    pos--
                }

                // An offset of 20 marks the left column, and it is used only in the bottom-padding
                // check below.
                val offset = if ((gridItemCount % 2) == 0) 21 else 20

                //startOrEnd 0，左边，1，右边
                val startOrEnd = if ((gridItemCount % 2) == 0) 1 else 0

                //这里左右两边的block，在头部以及底部的margin做了简化设置过
                if (startOrEnd == 0) {
                    outRect.left = sideSpacing
                    outRect.right = betweenSpacing
                } else {
                    outRect.right = sideSpacing
                    outRect.left = betweenSpacing
                }

                if (holder is CategoryAdapter.GridItemHolder ||
                    holder is CategoryAdapter.ListItemHolder) {
                    // Besides the item at state.itemCount - 1, a left-column item at state.itemCount - 2 also
                    // gets bottomPadding, so both cells of that row end level.
                    if (state.itemCount - 1 == position || state.itemCount - 2 == position && offset == 20) {
                        outRect.bottom = bottomPadding
                    }
                }
                // The first two items of a run form the top row and sit directly under the
                // header's tabMargin; with the counts above, items 1 and 2 get 0 and items 3 and 4
                // get itemSpacing.
                if (gridItemCount <= 2) {
                    outRect.top = 0
                } else {
                    outRect.top = itemSpacing
                }
            }
        }
    }

    companion object {
        private val TAG = PageFragment::class.java.simpleName
    }
}
