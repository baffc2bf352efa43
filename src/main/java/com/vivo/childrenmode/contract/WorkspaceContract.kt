package com.vivo.childrenmode.contract

import android.graphics.Rect
import android.view.View
import android.view.ViewParent
import com.vivo.childrenmode.ui.view.CellLayout
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.dragndrop.DragItem
import com.vivo.childrenmode.ui.view.dragndrop.DragObject

/**
 * The desktop's pages (Workspace) and their presenter. The view keeps the pages and their
 * scrolling; the presenter keeps which page shows which screen and takes the drags and drops.
 */
interface WorkspaceContract {

    interface IWorkspaceView {
        fun setPresenter(presenter: BasePresenter?)

        /** The page of [screenId], made when there is none yet. */
        fun getScreen(screenId: Long): CellLayout?

        fun deleteScreen(screenId: Long)

        fun findScreen(screenId: Long): CellLayout?

        /** The screen id at page [rank]. */
        fun getScreenIdByRank(rank: Int): Long

        /** The page index of [screenId]. */
        fun getScreenIndex(screenId: Long): Int

        fun getDefaultPage(): Int

        fun setDefaultPage(currentPage: Int)

        fun getCurrentPage(): Int

        fun setCurrentPage(currentPage: Int)

        fun getCurrentScreen(): CellLayout

        /** Whether input to the pages is held back now. */
        fun isInputBlocked(): Boolean

        fun isPageInTransition(): Boolean

        fun allowsDrop(): Boolean

        fun abortScroll(waitForEnd: Boolean)

        /** Puts [child] on the page of [screenId] at the cell (cellX, cellY), spanning (spanX, spanY). */
        fun addItemToScreen(child: View?, container: Long, screenId: Long, cellX: Int, cellY: Int, spanX: Int, spanY: Int, insert: Boolean)

        fun addDropTarget(item: DragItem)

        fun acceptsDrop(item: DragItem): Boolean

        fun startDrag(dragObject: DragObject, dropResult: Boolean)

        fun onDragEnter(dragObject: DragObject)

        fun onDragOver(dragObject: DragObject)

        fun onDragExit(dragObject: DragObject)

        fun onDragDrop(dragObject: DragObject)

        fun canAcceptDrop(dragObject: DragObject): Boolean

        fun updateDragBounds(r: Rect)

        fun computeDragOffset(parent: ViewParent, coordinates: IntArray)
    }

    /**
     * The pages' presenter is a drop target and the source of the drags it starts; it hears of
     * every drag through the DragController.
     */
    interface IWorkspacePresenter : BasePresenter, DragController.DropTarget, DragController.DragSource {
        fun release()

        fun addScreen(screenId: Long): CellLayout?

        fun removeScreen(screenId: Long)

        fun getScreenLayout(screenId: Long): CellLayout?

        fun getScreenIdByRank(rank: Int): Long

        fun getScreenRank(screenId: Long): Int

        fun getDefaultPage(): Int

        fun setDefaultPage(page: Int)

        fun isInputBlocked(): Boolean

        fun startDrag(item: DragItem)

        fun supportDrag(item: DragItem): Boolean

        /** Works out the cell the drag would land on. */
        fun updateDropPreview(dragObject: DragObject)

        /** Maps [coordinates] in the current page to [parent]'s. */
        fun mapCoordinates(parent: ViewParent, coordinates: IntArray)
    }
}
