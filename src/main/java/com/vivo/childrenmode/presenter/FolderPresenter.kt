package com.vivo.childrenmode.presenter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.common.util.DesktopConfig
import com.vivo.childrenmode.contract.FolderPagedViewContract
import com.vivo.childrenmode.manager.RequestDispatcher
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.activity.view.AppIcon
import com.vivo.childrenmode.ui.view.CellLayout
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.dragndrop.DraggableView
import com.vivo.childrenmode.ui.view.folder.Folder
import com.vivo.childrenmode.ui.view.folder.FolderCellLayout
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import com.vivo.childrenmode.ui.view.responsibilitychain.request.StateChangeRequest
import com.vivo.childrenmode.util.LogUtil2
import java.util.ArrayList

/**
 * A folder's logic: its apps are kept in rank order, laid out three by three on the pages of the
 * open folder, and the folder opens and closes with the desktop's state. One presenter serves the
 * Folder panel, its paged view and its desktop tile.
 */
class FolderPresenter : FolderPagedViewContract.BaseFolderPagedViewPresenter, RequestDispatcher.RequestHandler {

    private var folder: Folder? = null
    private var folderIcon: FolderIcon? = null

    /** The icon views of the folder's apps, in rank order. */
    private val itemViews = ArrayList<View>()

    /** Ties this presenter to the panel whose pages it fills. */
    fun bindFolder(folder: Folder) {
        this.folder = folder
    }

    /**
     * Ties this presenter to the desktop tile of its folder. From then on it takes the desktop's
     * state changes, to open and close the folder.
     */
    fun attach(icon: FolderIcon) {
        folderIcon = icon
        val f = icon.getFolder()
        if (f != null) {
            folder = f
        }
        RequestDispatcher.getInstance().addHandler(this)
    }

    fun getItemViews(): ArrayList<View>? {
        return itemViews
    }

    /**
     * Opens the folder when the desktop enters USER_FOLDER for it from WORKSPACE, and closes it
     * when the desktop goes back to WORKSPACE. Other handlers see the request too.
     */
    override fun handleRequest(request: Request): Boolean {
        if (request !is StateChangeRequest || request.folder == null || request.folder != folder) {
            return false
        }
        if (request.newState == DesktopConfig.State.USER_FOLDER && request.oldState == DesktopConfig.State.WORKSPACE) {
            openFolder()
        } else if (request.newState == DesktopConfig.State.WORKSPACE || request.newState == DesktopConfig.State.DRAG) {
            // The state has already left the folder: only the panel goes.
            dismissFolder()
        }
        return false
    }

    /** Shows the panel over the desktop, growing out of its tile. Does nothing while it is open. */
    fun openFolder() {
        val f = folder ?: return
        val fragment = folderIcon?.mContainer ?: return
        if (f.parent != null) {
            return
        }
        val info = f.folderInfo
        if (info != null) {
            info.opened = true
        }
        fragment.openFolder = f
        f.mFragment = fragment
        f.folderPagedView?.setCurrentPage(folderIcon!!.mCurrentPage)
        fragment.dragLayer!!.addView(f, f.getFolderLayoutParam())
        f.animateOpen(folderIcon!!)
    }

    /**
     * Closes the open folder: the panel shrinks back into its tile and the desktop returns to the
     * state it had around the folder (WORKSPACE, or DRAG when a drag goes on).
     */
    fun closeFolder() {
        val f = folder ?: return
        val fragment = f.mFragment ?: folderIcon?.mContainer
        if (fragment != null) {
            val state = fragment.currentState
            if (state == DesktopConfig.State.USER_FOLDER) {
                fragment.changeState(DesktopConfig.State.WORKSPACE, f)
            } else if (state == DesktopConfig.State.USER_FOLDER_DRAG) {
                fragment.changeState(DesktopConfig.State.DRAG, f)
            }
        }
        dismissFolder()
    }

    /** Takes the panel off the desktop, with the closing animation when it was opened by a tap. */
    private fun dismissFolder() {
        val f = folder ?: return
        if (f.parent == null) {
            return
        }
        val info = f.folderInfo
        if (info != null) {
            info.opened = false
        }
        val fragment = f.mFragment
        if (fragment != null && fragment.openFolder == f) {
            fragment.openFolder = null
        }
        f.animateClose(folderIcon)
    }

    /**
     * Items of rank 0 and up keep their order, items without a rank (-1) follow in list order.
     * Each item then gets its index as rank and the cell that rank has on its page; the change is
     * written to the app list.
     */
    override fun arrangeItems(items: ArrayList<ItemInfoBean>): ArrayList<ItemInfoBean> {
        val ranked = ArrayList<ItemInfoBean>()
        val unranked = ArrayList<ItemInfoBean>()
        for (item in items) {
            if (item.rank >= 0) ranked.add(item) else unranked.add(item)
        }
        ranked.sortWith(getComparator())
        val arranged = ArrayList<ItemInfoBean>(ranked)
        arranged.addAll(unranked)
        val model = MainModel.getInstance()
        val perPage = model.folderCellLayoutCellX * model.folderCellLayoutCellY
        for ((rank, item) in arranged.withIndex()) {
            val pos = model.rankToPosition(rank % perPage)
            if (item.rank != rank || item.cellx != pos[0] || item.celly != pos[1]) {
                item.rank = rank
                item.cellx = pos[0]
                item.celly = pos[1]
                item.update(null)
            }
        }
        // The views follow the new order.
        itemViews.clear()
        for (item in arranged) {
            itemViews.add(createItemView(item))
        }
        bindItemViews(itemViews, itemViews.size, false)
        return arranged
    }

    override fun getCellLayout(index: Int): FolderCellLayout? {
        return folder?.folderPagedView?.getChildAt(index) as? FolderCellLayout
    }

    /** Three cells and the gaps between them, plus the page's side padding. */
    override val desiredWidth: Int
        get() {
            val res = folder!!.resources
            val model = MainModel.getInstance()
            val cellWidth = res.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.workspace_cell_width_port)
            val gap = res.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.folder_cell_gap)
            val padding = res.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.folder_padding)
            val x = model.folderCellLayoutCellX
            return x * cellWidth + (x - 1) * gap + 2 * padding
        }

    /** Three rows and the gaps between them, plus the page's top padding and folder_bottom. */
    override val desiredHeight: Int
        get() {
            val res = folder!!.resources
            val model = MainModel.getInstance()
            val cellHeight = res.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.workspace_cell_height_port)
            val gap = res.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.folder_cell_gap)
            val padding = res.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.folder_padding)
            val bottom = res.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.folder_bottom)
            val y = model.folderCellLayoutCellY
            return y * cellHeight + (y - 1) * gap + padding + bottom
        }

    /** An empty folder still shows one page. */
    override fun initPagedView(): Boolean {
        val pagedView = folder?.folderPagedView ?: return false
        if (pagedView.childCount > 0) {
            return false
        }
        pagedView.addView(createPage())
        return true
    }

    /**
     * [x], [y] are relative to the current page. The cell they fall in goes to [loc]; the result
     * is the rank of that cell, counting the pages before, or -1 without a page.
     */
    override fun computeDropTarget(x: Int, y: Int, loc: IntArray): Int {
        val pagedView = folder?.folderPagedView ?: return -1
        val page = pagedView.currentFolderCellLayout ?: return -1
        val model = MainModel.getInstance()
        val countX = model.folderCellLayoutCellX
        val countY = model.folderCellLayoutCellY
        val w = page.width - page.paddingLeft - page.paddingRight
        val h = page.height - page.paddingTop - page.paddingBottom
        if (w <= 0 || h <= 0) {
            return -1
        }
        var cellX = (x - page.paddingLeft) * countX / w
        var cellY = (y - page.paddingTop) * countY / h
        cellX = Math.max(0, Math.min(countX - 1, cellX))
        cellY = Math.max(0, Math.min(countY - 1, cellY))
        loc[0] = cellX
        loc[1] = cellY
        return pagedView.getNextPage() * countX * countY + model.positionToRank(cellX, cellY)
    }

    /** The app's icon, as on the desktop: a tap opens the app, a long press drags it. */
    override fun createItemView(item: ItemInfoBean): View {
        val icon = AppIcon(folder!!.context)
        icon.gravity = Gravity.CENTER_HORIZONTAL
        val presenter = IconPresenter(icon)
        icon.setPresenter(presenter)
        presenter.bindItemInfo(item)
        icon.tag = item
        if (item is AppInfoBean) {
            icon.bindInfo(item)
        }
        return icon
    }

    /**
     * View i goes to page i / 9 at the cell of rank i % 9; pages are added as needed and the
     * empty ones dropped. With [animate] the folder turns to the page of the last view.
     */
    override fun bindItemViews(views: ArrayList<View>, count: Int, animate: Boolean) {
        val pagedView = folder?.folderPagedView ?: return
        val model = MainModel.getInstance()
        val perPage = model.folderCellLayoutCellX * model.folderCellLayoutCellY
        for (i in 0 until pagedView.childCount) {
            getCellLayout(i)?.removeAllViews()
        }
        val n = Math.min(count, views.size)
        val pagesNeeded = Math.max(1, (n + perPage - 1) / perPage)
        while (pagedView.childCount < pagesNeeded) {
            pagedView.addView(createPage())
        }
        for (i in 0 until n) {
            val view = views[i]
            (view.parent as? ViewGroup)?.removeView(view)
            val pos = model.rankToPosition(i % perPage)
            val lp = CellLayout.LayoutParams(pos[0], pos[1], 1, 1)
            val page = getCellLayout(i / perPage)!!
            if (!page.addViewToCellLayout(view, -1, lp, true)) {
                LogUtil2.e(TAG, "failed to add folder item $i at (${pos[0]},${pos[1]})")
            }
            if (view is DraggableView) {
                DragController.getInstance().registerDraggable(view)
            }
        }
        if (pagedView.childCount > 1) {
            pagedView.removeEmptyLayouts()
        }
        if (animate && n > 0) {
            pagedView.setCurrentPage((n - 1) / perPage)
        }
        folderIcon?.invalidate()
    }

    private fun createPage(): FolderCellLayout {
        val f = folder!!
        val page = FolderCellLayout(f.context)
        val model = MainModel.getInstance()
        page.setGridSize(model.folderCellLayoutCellX, model.folderCellLayoutCellY)
        val padding = f.resources.getDimensionPixelSize(com.vivo.childrenmode.R.dimen.folder_padding)
        page.setPadding(padding, padding, padding, 0)
        page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return page
    }

    companion object {
        private const val TAG = "CM.FolderPresenter"

        @JvmStatic
        fun getComparator(): Comparator<ItemInfoBean> = compareBy { it.rank }
    }
}
