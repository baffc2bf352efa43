package com.vivo.childrenmode.ui.view.dragndrop

/**
 * A desktop view that can be dragged; the DragController tells it when drag mode starts and ends.
 */
interface DraggableView {
    fun onDragChanged(isDrag: Boolean)
}
