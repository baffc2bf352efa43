package com.vivo.childrenmode.contract

import android.view.View
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.ui.view.folder.FolderCellLayout
import java.util.ArrayList

/**
 * The pages of an open folder: the view pages FolderCellLayouts, the presenter lays the folder's
 * apps out on them. The view's method names are the ones FolderPagedViewCallback overrides.
 */
interface FolderPagedViewContract {

    interface FolderPagedView {
        fun getPresenter(): BaseFolderPagedViewPresenter

        fun setPresenter(presenter: BasePresenter?)

        /** Orders the items and gives each its rank; returns them in rank order. */
        fun arrangeItems(items: ArrayList<ItemInfoBean>): ArrayList<ItemInfoBean>

        /** The page at [index], or null. */
        fun getPageAt(index: Int): FolderCellLayout?

        fun getDesiredWidth(): Int

        fun getDesiredHeight(): Int

        /** Makes sure there is a first page; true when one was added. */
        fun initPagedView(): Boolean

        fun getCurrentPage(): Int

        fun setCurrentPage(currentPage: Int)

        /** The page shown, or the one being scrolled to. */
        val currentFolderCellLayout: FolderCellLayout?

        /** The rank a drop at [x], [y] of the current page lands on; [loc] gets its cell. */
        fun computeDropTarget(x: Int, y: Int, loc: IntArray): Int

        /** Snaps back to the page being scrolled to when the scroll stopped between pages. */
        fun snapBackToNextPage()

        /** Takes [view] off whichever page holds it. */
        fun removeItemView(view: View?)

        fun findItemView(match: ItemPredicate?): View?

        /** The last item view of the current page. */
        fun getLastItem(): View?
    }

    interface BaseFolderPagedViewPresenter : BasePresenter {
        fun arrangeItems(items: ArrayList<ItemInfoBean>): ArrayList<ItemInfoBean>

        fun getCellLayout(index: Int): FolderCellLayout?

        val desiredWidth: Int

        val desiredHeight: Int

        fun initPagedView(): Boolean

        fun computeDropTarget(x: Int, y: Int, loc: IntArray): Int

        /** A desktop icon for [item], bound to it. */
        fun createItemView(item: ItemInfoBean): View

        /** Lays the first [count] of [views] out on the pages, in order, three by three a page. */
        fun bindItemViews(views: ArrayList<View>, count: Int, animate: Boolean)
    }
}
