/*
 * A paged container whose children must all be CellLayout screens. Screen lookup, default page,
 * input blocking and the drag-and-drop callbacks are passed on to the workspace presenter, so
 * setPresenter has to run before any of those methods, since they use it with !!. addItemToScreen
 * finds the screen through the presenter, reuses or builds CellLayout.LayoutParams and registers
 * draggable children with the shared DragController. Page scrolling sets two flags on each
 * CellLayout's presenter: paged while a scroll runs, and current-paged for the screen at the next
 * page index. LayoutHelper is kept in step on layout, on scroll and on window attach and detach.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.bean.ItemInfoBean
import com.vivo.childrenmode.contract.WorkspaceContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.WorkspacePresenter
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.dragndrop.DragItem
import com.vivo.childrenmode.ui.view.dragndrop.DragObject
import com.vivo.childrenmode.ui.view.dragndrop.DraggableView
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import com.vivo.childrenmode.ui.view.helper.LayoutHelper
import com.vivo.childrenmode.util.LogUtil2

/**
 * 将PagedView作为ViewGroup的容器，管理CellLayout的scroll和fling，
 * 将拖拽相关的回调事件映射到对应的presenter
 */
class Workspace @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : PagedView(context, attrs, defStyle), View.OnTouchListener, ViewGroup.OnHierarchyChangeListener, WorkspaceContract.IWorkspaceView {

    companion object {
        private val TAG = Workspace::class.java.simpleName
    }
    /**
     * Bound to this view; its offsets are refreshed on every computeScroll and on the first
     * layout.
     */
    private val layoutHelper = LayoutHelper(this)
    /**
     * When true, the next onLayout unlocks layoutHelper once and clears the flag.
     */
    private var needsRelayout: Boolean = false
    /**
     * Null until setPresenter and again after releasePresenter; only onAttachedToWindow and
     * onPageSettled check for null, and every other use throws NullPointerException while it is
     * null.
     */
    private var presenter: WorkspaceContract.IWorkspacePresenter? = null

    init {
        // Lets onChildViewAdded reject non-CellLayout children and hook each new screen's
        // intercept listener.
        setOnHierarchyChangeListener(this)
        this.isHapticFeedbackEnabled = false
        this.isMotionEventSplittingEnabled = true
    }

    /**
     * On the first layout, when mCurrentPage points at an existing child (0 to childCount - 1),
     * offsets are refreshed and set to their final state before PagedView lays out the pages; with
     * 3 children and mCurrentPage 3 this step is skipped.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (needsRelayout) {
            layoutHelper.setLocked(false)
            needsRelayout = false
        }
        if (mFirstLayout && mCurrentPage >= 0 && mCurrentPage < childCount) {
            layoutHelper.updateOffsets()
            layoutHelper.jumpToFinal()
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The token goes to layoutHelper and DragController only if a presenter is already set;
        // setPresenter does not repeat this step later.
        if (presenter == null) {
            return
        }
        // 将 window token 交给偏移辅助类和拖拽控制器
        val windowToken = windowToken
        layoutHelper.setWindowToken(windowToken)
        // Runs layoutHelper.updateOffsets at once, now that it holds the token.
        computeScroll()

        val dragController = DragController.getInstance()
        dragController.setWindowToken(windowToken)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        layoutHelper.setWindowToken(null)
    }

    /**
     * Must follow setPresenter; a second call throws NullPointerException.
     */
    fun releasePresenter() {
        presenter!!.release()
        presenter = null
    }

    /**
     * Enforces the all-CellLayout rule that getWorkspaceCellLayouts and getCurrentScreen rely on;
     * each screen's intercepted touches go to onTouch.
     */
    override fun onChildViewAdded(parent: View, child: View) {
        if (child !is CellLayout) {
            throw IllegalArgumentException("A Workspace can only have CellLayout children.")
        }
        child.setOnOnInterceptTouchListener(this@Workspace)
        child.isClickable = true
        super.onChildViewAdded(parent, child)
    }

    override fun getScreen(screenId: Long): CellLayout? {
        return presenter!!.addScreen(screenId)
    }

    override fun deleteScreen(screenId: Long) {
        presenter!!.removeScreen(screenId)
    }

    override fun getDefaultPage(): Int {
        return presenter!!.getDefaultPage()
    }

    override fun setDefaultPage(currentPage: Int) {
        presenter!!.setDefaultPage(currentPage)
    }

    override fun findScreen(screenId: Long): CellLayout? {
        return presenter!!.getScreenLayout(screenId)
    }

    override fun getScreenIdByRank(rank: Int): Long {
        return presenter!!.getScreenIdByRank(rank)
    }

    /**
     * Rank and index are treated as the same value: the index is the presenter's rank for the id.
     */
    override fun getScreenIndex(screenId: Long): Int {
        return presenter!!.getScreenRank(screenId)
    }

    override fun isInputBlocked(): Boolean {
        return presenter!!.isInputBlocked()
    }

    fun hasMultipleScreens(): Boolean {
        return childCount > 1
    }

    /**
     * 或将以此View操作到指定的格子上
     */
    override fun addItemToScreen(child: View?, container: Long, screenId: Long, cellX: Int, cellY: Int, spanX: Int, spanY: Int, insert: Boolean) {
        // Nothing is added and only an error is logged when the presenter knows no screen for the
        // id; a null child throws only after a screen is found.
        val group = findScreen(screenId)
        if (group == null) {
            LogUtil2.error(TAG, "can not found screen with id: " + screenId)
            return
        }
        val lp = child!!.layoutParams
        val layoutParams: CellLayout.LayoutParams
        // Existing CellLayout params are changed in place, keeping any other fields they hold;
        // missing or foreign params are replaced.
        if (lp != null && lp is CellLayout.LayoutParams) {
            layoutParams = lp
            layoutParams.cellX = cellX
            layoutParams.cellY = cellY
            layoutParams.spanX = spanX
            layoutParams.spanY = spanY
        } else {
            layoutParams = CellLayout.LayoutParams(cellX, cellY, spanX, spanY)
        }
        // The view is freed from the grid only when both spans are negative; spanX -1 with spanY 1
        // stays locked.
        if (spanX < 0 && spanY < 0) {
            layoutParams.isLockedToGrid = false
        }
        // insert puts the child at index 0; otherwise -1, the usual ViewGroup value for appending.
        val indexWithFlag = if (insert) 0 else -1
        val added = group.addViewToCellLayout(child, indexWithFlag, layoutParams, true)
        // A failed add is only logged; the child is still registered as draggable below.
        if (!added) {
            LogUtil2.error(TAG, "Failed to add to item at (" + layoutParams.cellX + "," + layoutParams.cellY + ") to CellLayout")
        }
        if (child is DraggableView) {
            DragController.getInstance().registerDraggable(child)
        }
    }

    /**
     * 当前页
     */
    override fun getCurrentPage(): Int {
        return super.getCurrentPage()
    }

    override fun setCurrentPage(currentPage: Int) {
        super.setCurrentPage(currentPage)
        updateCurrentPaged()
    }

    override fun snapToPageDefault(childNum: Int) {
        super.snapToPageDefault(childNum)
    }

    /**
     * 获取当前的 CellLayout
     */
    override fun getCurrentScreen(): CellLayout {
        // Uses the next page, so during a snap the target page counts as current; with no child at
        // that index the cast of null throws.
        return getChildAt(getNextPage()) as CellLayout
    }

    fun getNextScreen(): CellLayout {
        return getChildAt(getNextPage()) as CellLayout
    }


    /**
     * 拦截所有PagedView的over scroll
     */
    override fun isOverScrollEnabled(direction: Boolean): Boolean {
        // Returns false whatever the direction, so PagedView never over-scrolls; the touch state
        // is only logged.
        LogUtil2.debug(TAG, "interceptOverScroll mTouchState = $mTouchState")
        return false
    }

    override fun onPageScrollStart() {
        super.onPageScrollStart()
        // Screens stay marked paged from here until onPageSettled clears the flag.
        setAllCellLayoutsPaged(true)
    }

    override fun onPageSettled() {
        super.onPageSettled()
        setAllCellLayoutsPaged(false)
        if (presenter != null)
            (presenter as WorkspacePresenter).onScrollTick()
    }

    override fun pageEndTransition() {
        super.pageEndTransition()
    }

    override fun isPageInTransition(): Boolean {
        return pageInTransition
    }

    override fun setPresenter(presenter: BasePresenter?) {
        // A null or non-workspace presenter makes the cast throw; the page is reset to 0 without
        // updating the current-paged flags.
        this.presenter = presenter as WorkspaceContract.IWorkspacePresenter
        mCurrentPage = 0
    }

    fun getPresenter(): BasePresenter? {
        return presenter
    }

    override fun addDropTarget(item: DragItem) {
        presenter!!.startDrag(item)
    }

    override fun acceptsDrop(item: DragItem): Boolean {
        return presenter!!.supportDrag(item)
    }

    override fun startDrag(dragObject: DragObject, dropResult: Boolean) {
        presenter!!.onDropCompleted(dragObject, dropResult)
    }

    override fun allowsDrop(): Boolean {
        return presenter!!.allowsDrop()
    }

    override fun onDragEnter(dragObject: DragObject) {
        presenter!!.updateDropPreview(dragObject)
    }

    override fun onDragOver(dragObject: DragObject) {
        presenter!!.onDragEnter(dragObject)
    }

    override fun onDragExit(dragObject: DragObject) {
        presenter!!.onDragOver(dragObject)
    }

    override fun onDragDrop(dragObject: DragObject) {
        presenter!!.onDragExit(dragObject)
    }

    override fun canAcceptDrop(dragObject: DragObject): Boolean {
        return presenter!!.acceptDrop(dragObject)
    }

    override fun abortScroll(waitForEnd: Boolean) {

    }

    override fun updateDragBounds(r: Rect) {
        presenter!!.computeDragBounds(r)
    }

    override fun computeDragOffset(parent: ViewParent, coordinates: IntArray) {
        presenter!!.mapCoordinates(parent, coordinates)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Each CellLayout's intercept listener gets true while the presenter reports input as
        // blocked.
        return isInputBlocked()
    }

    /**
     * overScroll的滚动动作
     */
    override fun computeScroll() {
        // Offsets are refreshed after PagedView has advanced the scroll, so they follow the new
        // scroll position.
        super.computeScroll()
        layoutHelper.updateOffsets()
    }

    /**
     *
     * 更新current的状态
     */
    private fun updateCurrentPaged() {
        // Flags one screen as current; if the next page index is out of range, getChildAt gives
        // null and every screen is cleared.
        val numCellLayouts = childCount
        // currentScreen follows nextPage, so while snapping the target page is marked current.
        // Before the first bind the workspace is empty and there is no current screen.
        val currentScreen = getChildAt(getNextPage())
        for (i in 0 until numCellLayouts) {
            // i stays below childCount, so a view is always returned.
            val v = getChildAt(i)!!
            if (v is CellLayout) {
                val cl = v.getPresenter()
                if (v == currentScreen) {
                    cl.setIsCurrentPaged(true)
                } else {
                    cl.setIsCurrentPaged(false)
                }
            }
        }
    }

    /**
     * 更新是否处于paged和脱离paged状态
     */
    fun setAllCellLayoutsPaged(isPaged: Boolean) {
        // Sets the same flag on every CellLayout's presenter.
        val numCellLayouts = childCount
        for (i in 0 until numCellLayouts) {
            val v = getChildAt(i)!!
            if (v is CellLayout) {
                val cl = v.getPresenter()
                cl.setPaged(isPaged)
            }
        }
    }


    /**
     * 处理判断child位于哪一层 CellLayout
     * @param child 查找的View
     */
    fun findCellLayoutOf(child: View): CellLayout? {

        // Checks only the screens' direct children, in page order, and returns the first screen
        // that holds the view; nested views give null.
        val screenCellLayouts = getWorkspaceCellLayouts()
        for (screen in screenCellLayouts) {
            val itemIndex = screen.indexOfChild(child)
            if (itemIndex > -1) {
                return screen
            }
        }
        return null
    }

    /**
     * 获取PagedView中的CellLayout列表
     */
    fun getWorkspaceCellLayouts(): ArrayList<CellLayout> {
        val views = ArrayList<CellLayout>()
        val childCount = childCount
        for (i in 0 until childCount) {
            val layout = getChildAt(i)
            // Throws if a child is not a CellLayout, which onChildViewAdded prevents.
            views.add(layout as CellLayout)
        }
        return views
    }

    /**
     * 移动当前的View到指定屏位置上
     */
    fun moveItemToScreen(v: View?, info: ItemInfoBean) {
        // Nothing happens, and the model is left as is, when the screen id is unknown.
        val cellLayout = findScreen(info.screenId)
        if (cellLayout != null) {
            // Taken before the add, so the view that held the target cell is the one removed
            // afterwards.
            val holeView = cellLayout.getChildAt(info.cellx, info.celly)
            addItemToScreen(v, info.container,
                    info.screenId, info.cellx, info.celly,
                    info.spanx, info.spany, false)
            MainModel.getInstance().deleteItemFromCollection(info)
            if (holeView != null) {
                // Folder icons go through removeFolderIcon; any other occupant is removed as a
                // plain view.
                if (holeView is FolderIcon) {
                    cellLayout.removeFolderIcon(holeView)
                } else {
                    cellLayout.removeView(holeView)
                }
            }
        }
    }

}
