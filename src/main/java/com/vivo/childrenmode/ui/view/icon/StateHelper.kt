package com.vivo.childrenmode.ui.view.icon

import android.view.View

/**
 * The drag state of one icon view: whether it is being dragged, and how far the finger has moved
 * it from its cell, applied as the view's translation while the drag lasts.
 */
class StateHelper(private val view: View) {

    private var dragging = false
    private var dragOffsetX = 0
    private var dragOffsetY = 0

    /** Moves the view by the drag offset; ignored when no drag is going on. */
    fun setDragOffset(offsetX: Int, offsetY: Int) {
        dragOffsetX = offsetX
        dragOffsetY = offsetY
        if (dragging) {
            view.translationX = offsetX.toFloat()
            view.translationY = offsetY.toFloat()
        }
    }

    fun setDragging(isDrag: Boolean) {
        if (dragging == isDrag) {
            return
        }
        dragging = isDrag
        if (!isDrag) {
            resetOffset()
        }
    }

    /** Ends the drag and puts the view back on its cell. */
    fun cancelDrag() {
        dragging = false
        resetOffset()
    }

    fun isDragging(): Boolean = dragging

    private fun resetOffset() {
        dragOffsetX = 0
        dragOffsetY = 0
        view.translationX = 0f
        view.translationY = 0f
    }
}
