/*
 * Pages a folder's grids and hands most of the data and layout work to an injected presenter:
 * arranging items, building the page at an index, the desired size and drop-target computation.
 * The view itself handles snapping between pages and flags which page's presenter is current. It
 * also searches pages for an item view and removes emptied pages. setPresenter must run before any
 * presenter-backed call, and folder must be set before setCurrentPage, or the non-null assertions
 * throw.
 */
package com.vivo.childrenmode.ui.view.folder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.FolderPagedViewContract
import com.vivo.childrenmode.contract.ItemPredicate
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.CellLayoutPresenter
import com.vivo.childrenmode.ui.view.PagedView
import java.util.ArrayList
import java.util.Comparator

class FolderPagedViewCallback : PagedView, FolderPagedViewContract.FolderPagedView {

    /**
     * Read by setCurrentPage, which stores the new page index on this folder's icon.
     */
    var folder: Folder? = null
    private var folderInfo: FolderInfoBean? = null
    private var presenter: FolderPagedViewContract.BaseFolderPagedViewPresenter? = null

    @JvmOverloads
    constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        disableCycleScroll()
    }

    override fun getPresenter(): FolderPagedViewContract.BaseFolderPagedViewPresenter {
        return presenter!!
    }

    private fun disableCycleScroll() {
        setCycleScrollEnable(false)
    }

    fun bindFolderInfo(info: FolderInfoBean) {
        // Binding the same info again still re-arranges its items.
        if (info != this.folderInfo) {
            this.folderInfo = info
        }
        arrangeItems(this.folderInfo!!.folderAppInfos)
    }

    /** {@inheritDoc}  */
    override fun arrangeItems(items: ArrayList<ItemInfoBean>): ArrayList<ItemInfoBean> {
        return presenter!!.arrangeItems(items)
    }

    override fun getPageAt(
        index: Int,
    ): FolderCellLayout? {
        // Pages come from the presenter by index rather than from this view's child list.
        return presenter!!.getCellLayout(index)
    }

    override fun getDesiredWidth(): Int {
        return presenter!!.desiredWidth
    }

    override fun getDesiredHeight(): Int {
        return presenter!!.desiredHeight
    }

    override fun initPagedView(): Boolean {
        return presenter!!.initPagedView()
    }

    override fun setPresenter(presenter: BasePresenter?) {
        // Passing null or a presenter of another type makes this cast throw.
        this.presenter =
            presenter as FolderPagedViewContract.BaseFolderPagedViewPresenter
    }

    override fun getCurrentPage(): Int {
        return super.getCurrentPage()
    }

    override fun setCurrentPage(currentPage: Int) {
        val folderIcon =
            folder!!.folderIcon
        // The page is recorded on the folder icon before the base class switches pages, and the
        // current-page flags are refreshed after.
        folderIcon!!.mCurrentPage = currentPage
        super.setCurrentPage(currentPage)
        updateCurrentPagedState()
    }

    companion object {
        private val ITEM_COMPARATOR: Comparator<ItemInfoBean> = ItemInfoComparator
    }

    private object ItemInfoComparator :
        Comparator<ItemInfoBean> {
        override fun compare(
            a: ItemInfoBean,
            b: ItemInfoBean,
        ): Int {
            return compareItems(a, b)
        }

        fun compareItems(
            a: ItemInfoBean,
            b: ItemInfoBean
        ): Int {
            return 1
        }
    }

    private fun updateCurrentPagedState() {
        val count = childCount
        var child: FolderCellLayout?
        var cellLayoutPresenter: CellLayoutPresenter
        // The current page is resolved once before the loop; among the FolderCellLayout children
        // only the one equal to it is flagged as current.
        val currentCellLayout = currentFolderCellLayout
        for (i in 0 until count) {
            child = getChildAt(i) as? FolderCellLayout
            if (child == null) {
                continue
            }
            cellLayoutPresenter =
                child.getPresenter()
            if (child == currentCellLayout) {
                cellLayoutPresenter.setIsCurrentPaged(true)
            } else {
                cellLayoutPresenter.setIsCurrentPaged(false)
            }
        }
    }

    override val currentFolderCellLayout: FolderCellLayout?
        get() {
            // Uses the next page, so during a scroll the page being scrolled toward counts as
            // current.
            val currentPage = getNextPage()
            return getPageAt(currentPage)
        }

    override fun snapToPageDefault(whichPage: Int) {
        super.snapToPageDefault(whichPage)
    }

    override fun computeDropTarget(
        x: Int,
        y: Int,
        loc: IntArray
    ): Int {
        return presenter!!.computeDropTarget(x, y, loc)
    }

    override fun snapBackToNextPage() {
        // Snaps only when the scroll position is not already at that page's offset, which avoids a
        // redundant animation.
        if (scrollX != getChildOffset(getNextPage())) {
            snapToPageDefault(getNextPage())
        }
    }

    override fun removeItemView(view: View?) {
        val count = childCount
        // The view is removed from every page, because the search does not stop at the page that
        // held it.
        for (i in count - 1 downTo 0) {
            val child = getPageAt(i)
            child!!.removeView(view!!)
        }
    }

    /**
     * Scans pages in order, rows top to bottom and columns left to right, and returns the first
     * match. Empty cells are skipped, and occupied cells must carry an ItemInfoBean tag.
     */
    override fun findItemView(match: ItemPredicate?): View? {
        val count = childCount
        for (i in 0 until count) {
            val cell = getPageAt(i)!!
            val cellCountY = cell.cellCountY
            for (y in 0 until cellCountY) {
                val cellCountX = cell.cellCountX
                for (x in 0 until cellCountX) {
                    val child = cell.getChildAt(x, y)
                    if (child != null) {
                        if (match!!.matches(child.tag as ItemInfoBean, child)) {
                            return child
                        }
                    }
                }
            }
        }
        return null
    }

    override fun getLastItem(): View? {
        val count = childCount
        if (count < 1) {
            return null
        }
        // Treats the current page's child count as cells filled in row order; with seven children
        // and four columns, position 6 maps to column 2, row 1.
        val cell = currentFolderCellLayout!!
        val position = cell.childCount - 1
        val cellCountX = MainModel.getInstance().folderCellLayoutCellX
        return if (cellCountX > 0) {
            cell.getChildAt(position % cellCountX, position / cellCountX)
        } else {
            // With no positive column count, falls back to plain child-index lookup.
            cell.getChildAt(position)
        }
    }

    fun snapToPreviousPage() {
        // Does nothing on the first page.
        if (getCurrentPage() - 1 >= 0) {
            snapToPageDefault(getCurrentPage() - 1)
        }
    }

    fun snapToNextPage() {
        // Does nothing on the last page.
        if (getCurrentPage() + 1 < childCount) {
            snapToPageDefault(getCurrentPage() + 1)
        }
    }

    fun removeEmptyLayouts() {
        // Iterates backward so removing a page does not shift indices that are still to be
        // visited.
        for (i in childCount - 1 downTo 0) {
            val folderCellLayout = getPageAt(i)!!
            if (folderCellLayout.isEmpty()) {
                removeView(folderCellLayout)
            }
        }
        // When a single page remains, the indicator is updated with (0, 0).
        if (childCount == 1) {
            updateIndicator(0, 0)
        }
    }
}
