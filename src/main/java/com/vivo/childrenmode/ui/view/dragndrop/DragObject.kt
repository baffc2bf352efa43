package com.vivo.childrenmode.ui.view.dragndrop

import android.view.View
import com.vivo.childrenmode.bean.ItemInfoBean

/**
 * One drag in progress, as the drop targets see it. x and y are the finger's position in
 * DragLayer coordinates; xOffset and yOffset are where the finger holds the drag view, so the
 * view's top-left corner is (x - xOffset, y - yOffset).
 */
class DragObject(
    private val dragInfo: ItemInfoBean,
    private val dragView: DragView,
    private val dragSource: DragController.DragSource,
    private val originView: View
) {
    @JvmField
    var x = 0

    @JvmField
    var y = 0

    @JvmField
    var xOffset = 0

    @JvmField
    var yOffset = 0

    /** Set once the finger let go (or the drag was cancelled); no target gets events after it. */
    @JvmField
    var dragComplete = false

    /** The drag ended without a drop: the view goes back to where it came from. */
    @JvmField
    var cancelled = false

    /** Run by a drop target once its drop animation is over; null when nothing waits for it. */
    private var postAnimationRunnable: Runnable? = null

    fun getDragInfo(): ItemInfoBean = dragInfo

    fun getDragView(): DragView = dragView

    fun getDragSource(): DragController.DragSource = dragSource

    /** The icon the drag started from; it stays hidden while its drag view is up. */
    fun getOriginView(): View = originView

    fun getPostAnimationRunnable(): Runnable? = postAnimationRunnable

    fun setPostAnimationRunnable(runnable: Runnable?) {
        postAnimationRunnable = runnable
    }

    /** The drag view's top-left corner in DragLayer coordinates. */
    fun getVisualLeft(): Int = x - xOffset

    fun getVisualTop(): Int = y - yOffset
}
