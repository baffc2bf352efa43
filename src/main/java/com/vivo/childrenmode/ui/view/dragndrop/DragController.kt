package com.vivo.childrenmode.ui.view.dragndrop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.view.CellLayout
import com.vivo.childrenmode.ui.view.DragLayer
import com.vivo.childrenmode.ui.view.helper.InputMethodUtils
import com.vivo.childrenmode.util.LogUtil2
import java.lang.ref.WeakReference

/**
 * Runs the desktop's drags. A source starts one with [startDrag] while the finger is down; the
 * DragLayer then takes the gesture (it asks [isDragEvent]) and hands its touches to
 * [onTouchEvent], which moves the [DragView] and tells the registered drop targets where the
 * finger is. On release the target under the finger takes the drop, or the drag view flies back
 * to the icon it came from.
 *
 * Drag mode (the desktop's DRAG state) outlasts a single drag: registered draggable views are told
 * [DraggableView.onDragChanged] true when a drag starts and false only when [cancel] ends the mode.
 */
class DragController private constructor() {

    /** Owner of a dragged item; told whether its item was taken by a target. */
    interface DragSource {
        fun onDropCompleted(dragObject: DragObject, dropResult: Boolean)
    }

    /** A place an item can be dropped on. */
    interface DropTarget {
        /** False while the target takes no drops at all (e.g. after its view is gone). */
        fun allowsDrop(): Boolean

        /** Sets [r] to the area the target covers, in DragLayer coordinates. */
        fun computeDragBounds(r: Rect)

        /** Whether this drop can be taken where the finger is now. */
        fun acceptDrop(dragObject: DragObject): Boolean

        fun onDragEnter(dragObject: DragObject)

        fun onDragOver(dragObject: DragObject)

        fun onDragExit(dragObject: DragObject)

        /**
         * Takes the item. A target that animates the drag view onto its place does so through
         * DragLayer.animateDropToView / startDragAnimation; otherwise the controller removes it.
         */
        fun onDrop(dragObject: DragObject)
    }

    /** Told when a drag starts and when it is over. */
    interface DragListener {
        fun onDragStart(dragObject: DragObject)
        fun onDragEnd()
    }

    private val dropTargets = ArrayList<WeakReference<DropTarget>>()
    private val dragListeners = ArrayList<WeakReference<DragListener>>()
    private val draggables = ArrayList<WeakReference<DraggableView>>()

    private var windowToken: IBinder? = null
    private var dragObject: DragObject? = null
    private var lastDropTarget: DropTarget? = null
    private val tempRect = Rect()

    /** Last finger position seen by the DragLayer, in its coordinates. */
    private val lastTouch = IntArray(2)
    private var touchDown = false

    /** The DragLayer's own onTouchEvent has had events of the current gesture. */
    private var layerOwnsGesture = false

    /** Draggables were told that drag mode is on. */
    private var dragMode = false

    companion object {
        private const val TAG = "CM.DragController"

        private val INSTANCE = DragController()

        @JvmStatic
        fun getInstance(): DragController = INSTANCE
    }

    fun setWindowToken(token: IBinder?) {
        windowToken = token
    }

    /** Adds a drop target; the latest one is asked first, so an open folder wins over the pages. */
    fun register(target: DropTarget?) {
        if (target == null || dropTargets.any { it.get() === target }) return
        dropTargets.add(WeakReference(target))
    }

    fun addDragListener(listener: DragListener) {
        if (dragListeners.any { it.get() === listener }) return
        dragListeners.add(WeakReference(listener))
    }

    /** Keeps [view] to tell it about drag mode; a view registered during drag mode joins it. */
    fun registerDraggable(view: DraggableView) {
        draggables.removeAll { it.get() == null }
        if (draggables.any { it.get() === view }) return
        draggables.add(WeakReference(view))
        if (dragMode) view.onDragChanged(true)
    }

    fun isDragging(): Boolean = dragObject != null

    fun getDragObject(): DragObject? = dragObject

    /**
     * Starts dragging [item] from the finger's last position. The icon is hidden and a drag view
     * drawn from it takes its place on the DragLayer. Returns null when a drag is already running
     * or the icon is not on the desktop.
     */
    fun startDrag(item: DragItem): DragObject? {
        if (dragObject != null) return null
        val view = item.view
        val fragment = (view.context as? MainActivity)?.desktopFragment ?: return null
        val dragLayer = fragment.dragLayer ?: return null
        if (view.width <= 0 || view.height <= 0) return null

        windowToken?.let { InputMethodUtils.getInputMethodManager()?.hideSoftInputFromWindow(it, 0) }

        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        dragLayer.getRectRelativeToSelf(view, tempRect)
        val offsetX = lastTouch[0] - tempRect.left
        val offsetY = lastTouch[1] - tempRect.top

        val dragView = DragView(fragment, bitmap, offsetX, offsetY, view.scaleX)
        val d = DragObject(item.info, dragView, item.source, view)
        d.x = lastTouch[0]
        d.y = lastTouch[1]
        d.xOffset = offsetX
        d.yOffset = offsetY
        dragObject = d
        LogUtil2.d(TAG, "startDrag ${item.info.appName} at ${d.x},${d.y}")

        view.visibility = View.INVISIBLE
        dragView.show(d.x, d.y)
        setDragMode(true)
        dragListeners.mapNotNull { it.get() }.forEach { it.onDragStart(d) }
        updateDropTarget(d)
        return d
    }

    /**
     * Seen for every event that reaches the DragLayer. True while a drag follows the finger, so
     * the layer takes the gesture. The event the layer takes it on does not reach the layer's own
     * onTouchEvent, so a release right after the long press ends the drag here.
     */
    fun isDragEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            touchDown = true
            layerOwnsGesture = false
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            lastTouch[0] = ev.x.toInt()
            lastTouch[1] = ev.y.toInt()
        }
        val d = dragObject
        val dragging = d != null && !d.dragComplete
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchDown = false
            if (dragging && !layerOwnsGesture) {
                if (action == MotionEvent.ACTION_UP) {
                    moveTo(d!!, lastTouch[0], lastTouch[1])
                    drop(d)
                } else {
                    cancelDrag(d!!)
                }
            }
        }
        return dragging
    }

    /** Touches the DragLayer took: they move the drag, release drops it, cancel sends it back. */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        layerOwnsGesture = true
        val d = dragObject
        if (d == null || d.dragComplete) return false
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> moveTo(d, x, y)
            MotionEvent.ACTION_UP -> {
                moveTo(d, x, y)
                drop(d)
            }
            MotionEvent.ACTION_CANCEL -> cancelDrag(d)
        }
        return true
    }

    /**
     * Ends drag mode: a drag no finger holds any more is sent back, and draggables are told the
     * mode is off. A drag the finger still holds is left to that finger's release.
     */
    fun cancel() {
        val d = dragObject
        if (d != null && !d.dragComplete) {
            if (!touchDown) cancelDrag(d)
        }
        setDragMode(false)
    }

    /** The DragLayer's drop animation of [dragView] is over: the view leaves the layer. */
    fun onDropAnimationEnd(dragView: DragView) {
        dragView.removeFromLayer()
    }

    private fun moveTo(d: DragObject, x: Int, y: Int) {
        d.x = x
        d.y = y
        d.getDragView().setDragOffset(x, y)
        updateDropTarget(d)
    }

    private fun updateDropTarget(d: DragObject) {
        val target = findDropTarget(d.x, d.y)
        if (target !== lastDropTarget) {
            lastDropTarget?.onDragExit(d)
            target?.onDragEnter(d)
            lastDropTarget = target
        }
        target?.onDragOver(d)
    }

    private fun findDropTarget(x: Int, y: Int): DropTarget? {
        dropTargets.removeAll { it.get() == null }
        for (i in dropTargets.indices.reversed()) {
            val target = dropTargets[i].get() ?: continue
            if (!target.allowsDrop()) continue
            target.computeDragBounds(tempRect)
            if (tempRect.contains(x, y)) return target
        }
        return null
    }

    private fun drop(d: DragObject) {
        d.dragComplete = true
        val target = findDropTarget(d.x, d.y)
        lastDropTarget?.let { if (it !== target) it.onDragExit(d) }
        lastDropTarget = null
        var accepted = false
        if (target != null) {
            target.onDragExit(d)
            if (target.acceptDrop(d)) {
                target.onDrop(d)
                accepted = true
            }
        }
        LogUtil2.d(TAG, "drop at ${d.x},${d.y} accepted=$accepted")
        if (accepted) {
            // A target that did not animate the drag view leaves it to be removed here.
            val dragLayer = dragLayerOf(d)
            if (dragLayer == null || !dragLayer.isAnimating) {
                removeDragView(d)
            }
        } else {
            d.cancelled = true
            animateBack(d)
        }
        d.getDragSource().onDropCompleted(d, accepted)
        finishDrag()
    }

    private fun cancelDrag(d: DragObject) {
        d.dragComplete = true
        d.cancelled = true
        lastDropTarget?.onDragExit(d)
        lastDropTarget = null
        animateBack(d)
        d.getDragSource().onDropCompleted(d, false)
        finishDrag()
    }

    /** Flies the drag view back onto the icon it came from, which shows again on arrival. */
    private fun animateBack(d: DragObject) {
        val origin = d.getOriginView()
        val dragLayer = dragLayerOf(d)
        if (dragLayer != null && origin.parent is CellLayout) {
            dragLayer.animateDropToView(d.getDragView(), origin, -1, null, null)
        } else {
            removeDragView(d)
        }
    }

    private fun removeDragView(d: DragObject) {
        val dragView = d.getDragView()
        dragView.cancel()
        dragView.removeFromLayer()
        d.getOriginView().visibility = View.VISIBLE
    }

    private fun dragLayerOf(d: DragObject): DragLayer? =
        ((d.getOriginView().context as? MainActivity)?.desktopFragment)?.dragLayer

    private fun finishDrag() {
        dragObject = null
        dragListeners.mapNotNull { it.get() }.forEach { it.onDragEnd() }
    }

    private fun setDragMode(on: Boolean) {
        if (dragMode == on) return
        dragMode = on
        draggables.removeAll { it.get() == null }
        draggables.mapNotNull { it.get() }.forEach { it.onDragChanged(on) }
    }
}
