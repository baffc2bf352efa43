package com.vivo.childrenmode.presenter

import android.content.ContentValues
import android.graphics.Rect
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.FolderInfoBean
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.bean.ScreenInfoBean
import com.vivo.childrenmode.common.util.DesktopConfig
import com.vivo.childrenmode.contract.WorkspaceContract
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.manager.RequestDispatcher
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.activity.view.AppIcon
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
import com.vivo.childrenmode.ui.view.CellLayout
import com.vivo.childrenmode.ui.view.Workspace
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.dragndrop.DragItem
import com.vivo.childrenmode.ui.view.dragndrop.DragObject
import com.vivo.childrenmode.ui.view.folder.Folder
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import com.vivo.childrenmode.ui.view.responsibilitychain.request.AppRemoveRequest
import com.vivo.childrenmode.ui.view.responsibilitychain.request.ModuleRequest
import com.vivo.childrenmode.ui.view.responsibilitychain.request.Request
import com.vivo.childrenmode.ui.view.responsibilitychain.request.StateChangeRequest
import com.vivo.childrenmode.util.LogUtil2

/**
 * The desktop pages' logic. Each screen of MainModel is one CellLayout page, in rank order. The
 * presenter binds the desktop's data when MainModel sends it (requests 3, 10, 12), takes apps off
 * when they are no longer allowed (16), and is the drop target of the pages: a dragged item goes
 * to a free cell of the page under the finger, or into the folder there. While a drag runs, an
 * empty page waits after the last one; pages left empty go when the drag mode ends.
 */
class WorkspacePresenter(private var fragment: ChildDesktopFragment?, private var view: WorkspaceContract.IWorkspaceView?) :
        WorkspaceContract.IWorkspacePresenter, RequestDispatcher.RequestHandler, DragController.DragListener {

    /** Screen ids in page order. */
    private val screenOrder = ArrayList<Long>()
    private val screenLayouts = HashMap<Long, CellLayout>()
    private var defaultPage = 0

    /** The cell the current drag would land on: page, x, y; -1 when none. */
    private val dropCell = intArrayOf(-1, -1, -1)
    private var lastPageFlip = 0L
    private val tmpRect = Rect()

    private val workspace: Workspace?
        get() = view as? Workspace

    override fun handleRequest(request: Request): Boolean {
        when (request.getRequestCode()) {
            3 -> {
                val r = request as ModuleRequest
                bindScreens(r.screens)
                bindItems(r.items)
                return true
            }
            10 -> {
                placeNewItems((request as ModuleRequest).items)
                return true
            }
            12 -> {
                bindFolders()
                return true
            }
            16 -> {
                removeApps((request as AppRemoveRequest).apps)
                return true
            }
            StateChangeRequest.REQUEST_CODE -> {
                val r = request as StateChangeRequest
                // Leaving the drag mode: the pages the drag left empty go.
                if (r.newState == DesktopConfig.State.WORKSPACE && r.oldState == DesktopConfig.State.DRAG) {
                    removeEmptyScreens()
                }
                return false
            }
        }
        return false
    }

    // ------------------------------------------------------------------ binding

    private fun bindScreens(screens: ArrayList<ScreenInfoBean>?) {
        val ws = workspace ?: return
        ws.removeAllViews()
        screenOrder.clear()
        screenLayouts.clear()
        val sorted = ArrayList(screens ?: MainModel.getInstance().screens)
        sorted.sortBy { it.rank }
        for (screen in sorted) {
            addScreen(screen.id)
        }
        if (screenOrder.isEmpty()) {
            addScreen(newScreen(0).id)
        }
        ws.setCurrentPage(Math.min(Math.max(ws.getCurrentPage(), 0), ws.childCount - 1))
    }

    private fun bindItems(items: ArrayList<ItemInfoBean>) {
        for (item in items) {
            if (item.container != CONTAINER_DESKTOP || getScreenLayout(item.screenId) == null) {
                continue
            }
            val v = createItemView(item) ?: continue
            view!!.addItemToScreen(v, item.container, item.screenId, item.cellx, item.celly, 1, 1, false)
        }
    }

    /**
     * Items not placed yet (the loader leaves them at -105, an app added from the store has no
     * row yet) go to the first free cells and are stored.
     */
    private fun placeNewItems(items: ArrayList<ItemInfoBean>) {
        val model = MainModel.getInstance()
        for (item in items) {
            val cell = findFreeCell()
            item.container = CONTAINER_DESKTOP
            item.screenId = cell[0]
            item.cellx = cell[1].toInt()
            item.celly = cell[2].toInt()
            model.addItemToCollection(item)
            val v = createItemView(item) ?: continue
            view!!.addItemToScreen(v, item.container, item.screenId, item.cellx, item.celly, 1, 1, false)
        }
    }

    /** The folders' contents changed: each folder tile shows its folder again. */
    private fun bindFolders() {
        for (layout in screenLayouts.values) {
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)
                if (child is FolderIcon) {
                    val info = child.tag as? FolderInfoBean ?: continue
                    child.getFolder()?.bindFolderInfo(info)
                    child.bindData(info)
                }
            }
        }
    }

    private fun removeApps(apps: ArrayList<ItemInfoBean>) {
        val model = MainModel.getInstance()
        for (app in apps) {
            val v = findItemView(app)
            (v?.parent as? ViewGroup)?.removeView(v)
            if (app.container > 0) {
                for (folder in ArrayList(model.folders)) {
                    folder.directRemove(app)
                }
            }
            model.deleteItemFromCollection(app)
        }
        bindFolders()
    }

    private fun createItemView(item: ItemInfoBean): View? {
        val context = workspace?.context ?: return null
        if (item is FolderInfoBean) {
            val icon = FolderIcon(context)
            icon.gravity = Gravity.CENTER_HORIZONTAL
            icon.mContainer = fragment
            icon.setOnClickListener(icon)
            val folder = Folder(context)
            folder.bindFolderInfo(item)
            icon.setFolder(folder)
            folder.folderIcon = icon
            IconPresenter(icon).bindItemInfo(item)
            icon.tag = item
            return icon
        }
        if (item is AppInfoBean) {
            val icon = AppIcon(context)
            icon.gravity = Gravity.CENTER_HORIZONTAL
            val presenter = IconPresenter(icon)
            icon.setPresenter(presenter)
            presenter.bindItemInfo(item)
            icon.tag = item
            icon.bindInfo(item)
            return icon
        }
        return null
    }

    private fun findItemView(item: ItemInfoBean): View? {
        for (layout in screenLayouts.values) {
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)
                val tag = child.tag as? ItemInfoBean ?: continue
                if (tag === item || (tag is AppInfoBean && item is AppInfoBean && tag.packageName == item.packageName)) {
                    return child
                }
            }
        }
        return null
    }

    /** {screenId, x, y} of the first free cell, page by page; a new page when all are full. */
    private fun findFreeCell(): LongArray {
        val model = MainModel.getInstance()
        for (screenId in screenOrder) {
            val layout = screenLayouts[screenId] ?: continue
            for (y in 0 until model.cellLayoutCellY) {
                for (x in 0 until model.cellLayoutCellX) {
                    if (layout.getChildAt(x, y) == null) {
                        return longArrayOf(screenId, x.toLong(), y.toLong())
                    }
                }
            }
        }
        val screen = newScreen(screenOrder.size)
        addScreen(screen.id)
        return longArrayOf(screen.id, 0, 0)
    }

    /** Makes and stores a new screen at [rank]. */
    private fun newScreen(rank: Int): ScreenInfoBean {
        val context = ChildrenModeAppLication.getInstance()
        val id = ProviderContract.IdGenerator.generate(context.contentResolver, "generate_new_screen_id")?.getLong("value")!!
        val screen = ScreenInfoBean(id, rank)
        MainModel.getInstance().addScreenToCollection(screen)
        return screen
    }

    // ------------------------------------------------------------------ screens

    override fun addScreen(screenId: Long): CellLayout? {
        val existing = screenLayouts[screenId]
        if (existing != null) {
            return existing
        }
        val ws = workspace ?: return null
        val model = MainModel.getInstance()
        val layout = CellLayout(ws.context)
        layout.setGridSize(model.cellLayoutCellX, model.cellLayoutCellY)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        screenOrder.add(screenId)
        screenLayouts[screenId] = layout
        ws.addView(layout)
        return layout
    }

    override fun removeScreen(screenId: Long) {
        val layout = screenLayouts.remove(screenId) ?: return
        screenOrder.remove(screenId)
        workspace?.removeView(layout)
        val model = MainModel.getInstance()
        val screen = model.screens.firstOrNull { it.id == screenId }
        if (screen != null) {
            model.deleteScreenFromCollection(screen)
        }
        // The pages after it move one rank down.
        for ((rank, id) in screenOrder.withIndex()) {
            val s = model.screens.firstOrNull { it.id == id } ?: continue
            if (s.rank != rank) {
                val values = ContentValues()
                values.put("_id", s.id)
                values.put("screenRank", rank)
                s.readFromValues(null, values)
                model.updateWorkspaceScreen(s)
            }
        }
    }

    /** Drops the pages with no item; one page always stays. */
    private fun removeEmptyScreens() {
        for (id in ArrayList(screenOrder)) {
            if (screenOrder.size <= 1) {
                break
            }
            val layout = screenLayouts[id] ?: continue
            if (layout.childCount == 0) {
                removeScreen(id)
            }
        }
        val ws = workspace ?: return
        if (ws.getCurrentPage() >= ws.childCount) {
            ws.setCurrentPage(ws.childCount - 1)
        }
    }

    override fun getScreenLayout(screenId: Long): CellLayout? = screenLayouts[screenId]

    override fun getScreenIdByRank(rank: Int): Long = if (rank in screenOrder.indices) screenOrder[rank] else -1L

    override fun getScreenRank(screenId: Long): Int = screenOrder.indexOf(screenId)

    override fun getDefaultPage(): Int = defaultPage

    override fun setDefaultPage(page: Int) {
        defaultPage = page
    }

    /** Touches on the pages are held back while a drag or the drop animation owns them. */
    override fun isInputBlocked(): Boolean {
        val dragLayer = fragment?.dragLayer
        return DragController.getInstance().isDragging() || (dragLayer != null && dragLayer.isScreenLocked)
    }

    /** The pages settled after a scroll. */
    fun onScrollTick() {
        fragment?.onScrollStateChanged(0)
    }

    // ------------------------------------------------------------------ drag and drop

    override fun startDrag(item: DragItem) {
        DragController.getInstance().startDrag(item)
    }

    /** Items on the desktop (not in a folder) are dragged over the pages. */
    override fun supportDrag(item: DragItem): Boolean = item.info.container == CONTAINER_DESKTOP

    override fun onDragStart(dragObject: DragObject) {
        fragment?.startDrag()
        // An empty page after the last one, to drag an item onto a page of its own.
        val lastId = screenOrder.lastOrNull()
        val last = if (lastId == null) null else screenLayouts[lastId]
        if (last != null && last.childCount > 0 && fragment?.openFolder == null) {
            addScreen(newScreen(screenOrder.size).id)
        }
    }

    override fun onDragEnd() {
        clearDropCell()
    }

    /** No drops on the pages while a folder is open over them. */
    override fun allowsDrop(): Boolean {
        val ws = workspace ?: return false
        return ws.isAttachedToWindow && fragment?.openFolder == null
    }

    override fun computeDragBounds(r: Rect) {
        val ws = workspace
        val dragLayer = fragment?.dragLayer
        if (ws == null || dragLayer == null) {
            r.setEmpty()
            return
        }
        dragLayer.getRectRelativeToSelf(ws, r)
    }

    override fun onDragEnter(dragObject: DragObject) {
        updateDropPreview(dragObject)
    }

    /** Near the left or right edge the pages turn, one page at a time. */
    override fun onDragOver(dragObject: DragObject) {
        val ws = workspace ?: return
        computeDragBounds(tmpRect)
        val edge = tmpRect.width() / EDGE_FRACTION
        val now = SystemClock.uptimeMillis()
        if (now - lastPageFlip > PAGE_FLIP_DELAY) {
            val page = ws.getCurrentPage()
            if (dragObject.x < tmpRect.left + edge && page > 0) {
                lastPageFlip = now
                ws.snapToPage(page - 1, PAGE_FLIP_DURATION)
            } else if (dragObject.x > tmpRect.right - edge && page < ws.childCount - 1) {
                lastPageFlip = now
                ws.snapToPage(page + 1, PAGE_FLIP_DURATION)
            }
        }
        updateDropPreview(dragObject)
    }

    override fun onDragExit(dragObject: DragObject) {
        clearDropCell()
    }

    /** The cell under the finger on the page being shown (the page a turn is going to). */
    override fun updateDropPreview(dragObject: DragObject) {
        val ws = workspace
        val dragLayer = fragment?.dragLayer
        if (ws == null || dragLayer == null || ws.childCount == 0) {
            clearDropCell()
            return
        }
        val page = ws.getNextPage()
        val layout = ws.getChildAt(page) as? CellLayout ?: return
        dragLayer.getRectRelativeToSelf(layout, tmpRect)
        val model = MainModel.getInstance()
        val cellW = tmpRect.width() / model.cellLayoutCellX
        val cellH = tmpRect.height() / model.cellLayoutCellY
        if (cellW <= 0 || cellH <= 0 || !tmpRect.contains(dragObject.x, dragObject.y)) {
            clearDropCell()
            return
        }
        dropCell[0] = page
        dropCell[1] = Math.min((dragObject.x - tmpRect.left) / cellW, model.cellLayoutCellX - 1)
        dropCell[2] = Math.min((dragObject.y - tmpRect.top) / cellH, model.cellLayoutCellY - 1)
    }

    private fun clearDropCell() {
        dropCell[0] = -1
        dropCell[1] = -1
        dropCell[2] = -1
    }

    /**
     * A free cell takes any item; a folder takes an app while it has room; the item's own cell
     * takes it back.
     */
    override fun acceptDrop(dragObject: DragObject): Boolean {
        updateDropPreview(dragObject)
        val target = dropTarget() ?: return false
        val occupant = target.first.getChildAt(dropCell[1], dropCell[2]) ?: return true
        if (occupant === dragObject.getOriginView()) {
            return true
        }
        val info = dragObject.getDragInfo()
        if (occupant is FolderIcon && info !is FolderInfoBean) {
            val folderInfo = occupant.tag as? FolderInfoBean ?: return false
            return !folderInfo.isFull
        }
        return false
    }

    override fun onDrop(dragObject: DragObject) {
        val target = dropTarget() ?: return
        val layout = target.first
        val screenId = target.second
        val info = dragObject.getDragInfo()
        val origin = dragObject.getOriginView()
        val occupant = layout.getChildAt(dropCell[1], dropCell[2])
        val model = MainModel.getInstance()
        if (occupant is FolderIcon && occupant !== origin) {
            // Into the folder: the tile animates the item in and adds it to the folder.
            takeOutOfFolder(info)
            (origin.parent as? ViewGroup)?.removeView(origin)
            occupant.onDrop(dragObject)
            return
        }
        takeOutOfFolder(info)
        (origin.parent as? ViewGroup)?.removeView(origin)
        info.container = CONTAINER_DESKTOP
        info.screenId = screenId
        info.cellx = dropCell[1]
        info.celly = dropCell[2]
        model.updateItem(info)
        view!!.addItemToScreen(origin, info.container, screenId, info.cellx, info.celly, 1, 1, false)
        fragment?.dragLayer?.animateDropToView(dragObject.getDragView(), origin, -1, WorkspacePresenterNoOpTask, null)
    }

    /** An app dragged out of a folder leaves that folder first. */
    private fun takeOutOfFolder(info: ItemInfoBean) {
        if (info.container <= 0) {
            return
        }
        for (folder in MainModel.getInstance().folders) {
            if (folder.id == info.container) {
                folder.remove(info, false)
            }
        }
    }

    private fun dropTarget(): Pair<CellLayout, Long>? {
        if (dropCell[0] < 0) {
            return null
        }
        val screenId = getScreenIdByRank(dropCell[0])
        val layout = screenLayouts[screenId] ?: return null
        return Pair(layout, screenId)
    }

    /** A drag this presenter started ended; an item not taken stays where it was. */
    override fun onDropCompleted(dragObject: DragObject, dropResult: Boolean) {
        LogUtil2.d(TAG, "onDropCompleted " + dragObject.getDragInfo().appName + " taken=" + dropResult)
        clearDropCell()
    }

    override fun mapCoordinates(parent: ViewParent, coordinates: IntArray) {
        var v: View? = view?.getCurrentScreen()
        while (v != null && v !== parent) {
            coordinates[0] += v.left - v.scrollX
            coordinates[1] += v.top - v.scrollY
            v = v.parent as? View
        }
    }

    override fun release() {
        screenOrder.clear()
        screenLayouts.clear()
        fragment = null
        view = null
    }

    companion object {
        private const val TAG = "ChildrenMode.WorkspacePresenter"
        private const val CONTAINER_DESKTOP = -100L

        /** The turning zone is this fraction of the pages' width at each side. */
        private const val EDGE_FRACTION = 8
        private const val PAGE_FLIP_DELAY = 700L
        private const val PAGE_FLIP_DURATION = 350
    }
}
