/*
 * Hosts drag-and-drop on the children's desktop: it filters touches and animates the floating drag
 * view into its drop position. dispatchTouchEvent blocks touches while the screen is locked,
 * rejects a quick second finger, and closes an open folder when a touch ends or moves outside it.
 * Events then pass through onInterceptTouchEvent, which asks TouchEventDispatcher, and
 * onTouchEvent, which hands them to DragController. The animation path runs animateDropToView or
 * animateToPosition, then animateDragView, animateDropWithRects and startDragAnimation. They share
 * one dropAnimator, dragView and anchorView, and endDrag releases the drag view through
 * DragController.
 */
package com.vivo.childrenmode.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.common.util.DesktopConfig
import com.vivo.childrenmode.contract.DragLayerContract
import com.vivo.childrenmode.presenter.FolderPresenter
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.fragment.ChildDesktopFragment
import com.vivo.childrenmode.ui.view.dragndrop.DragController
import com.vivo.childrenmode.ui.view.dragndrop.DragView
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import com.vivo.childrenmode.ui.view.icon.ItemIcon
import com.vivo.childrenmode.util.LogUtil2

/**
 * The context must be a MainActivity, because the desktop fragment is read from it during
 * construction.
 */
class DragLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr), DragLayerContract.DragLayerView {


    /**
     * Shared by the distance-based duration in animateDropWithRects and as the fallback animator
     * interpolator.
     */
    private val decelerateInterpolator: TimeInterpolator = DecelerateInterpolator(1.5f)

    private val launcher: ChildDesktopFragment? = (context as MainActivity).desktopFragment
    private val dragController: DragController? = DragController.getInstance()



    /**
     * When true, dispatchTouchEvent consumes every event. setScreenLocked clears it again after a
     * delay.
     */
    var isScreenLocked: Boolean = false
        private set

    private var presenter: DragLayerContract.IDragLayerPresenter? = null

    private var dragView: DragView? = null

    /**
     * Anchor whose horizontal scroll is tracked during a drop animation. anchorScrollX is its
     * scrollX when the animation starts.
     */
    private var anchorView: View? = null
    private var anchorScrollX = 0

    /** 在文件夹内按下时为true，第一次按下才需要判断 */
    private var downInFolder = false

    /**
     * Position of the previous MOVE while a folder is open, used to detect a finger leaving the
     * folder. It is reset to 0,0 on UP.
     */
    private val lastFolderTouch = intArrayOf(0, 0)

    /**
     * At most one drop animation runs at a time. startDragAnimation cancels the previous one
     * before creating a new one.
     */
    private var dropAnimator: ValueAnimator? = null
    /**
     * Time of the last first-finger DOWN, used to reject a second pointer that lands too soon.
     */
    private var lastDownTime = 0L

    companion object {
        private val TAG = DragLayer::class.java.simpleName
    }

    /**
     * The cast requires a DragLayerContract.IDragLayerPresenter. Any other BasePresenter type
     * throws.
     */
    override fun setPresenter(presenter: BasePresenter?) {
        this.presenter = presenter as DragLayerContract.IDragLayerPresenter
    }

    /**
     * Throws if called before setPresenter.
     */
    fun getPresenter(): BasePresenter {
        return presenter!!
    }

    /**
     * Events pass through three stages: lock check, early second-pointer rejection, and
     * folder-boundary handling. Every event that is not consumed goes to the normal FrameLayout
     * dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isScreenLocked) {
            LogUtil2.d(TAG, "screen is locked")
            return true
        }

        //如果launcher是空的，就不需要进行任何处理
        if (launcher == null) return super.dispatchTouchEvent(ev)
        val action = ev.action

        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            lastDownTime = System.currentTimeMillis()
        }

        // if a pointer goes down shortly after the first one, we reject it.
        if (ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // The interval is measured from the last first-finger DOWN. For example, a DOWN at t
            // and a second finger at t+50 gives 50, so that pointer is consumed.
            val interval = System.currentTimeMillis() - lastDownTime
            LogUtil2.d(TAG, "dispatchTouchEvent ACTION_POINTER_DOWN time =$interval")
            if (interval in 1..99) {
                // Resetting to 0 makes the next interval huge, so only one extra pointer is
                // rejected per DOWN.
                lastDownTime = 0
                return true
            }
        }

        val td: TouchEventDispatcher? = TouchEventDispatcher.getInstance()
        // The dispatcher is updated with every event before the folder checks.
        // onInterceptTouchEvent later consults it.
        td!!.updateInterceptView(ev)
        //判断点击是否在文件夹内
        if (launcher.currentState == DesktopConfig.State.USER_FOLDER || launcher.currentState == DesktopConfig.State.USER_FOLDER_DRAG) {
            val folder = launcher.openFolder ?: return super.dispatchTouchEvent(ev)
            //文件夹的rect
            val rect = folder.childRectRelativeToSelf
            // 文件夹所在的整行区域
            val layerArea = Rect(0, rect.top, measuredWidth, rect.bottom)
            LogUtil2.d(TAG, "Draglayer folder rect = $rect ${ev.x} ${ev.y}")
            when (action) {
                // A DOWN outside the folder is consumed and not delivered to children. It also
                // records that the gesture did not start in the folder.
                MotionEvent.ACTION_DOWN -> if (!rect.contains(ev.x.toInt(), ev.y.toInt())) {
                    LogUtil2.d(TAG, "Draglayer dispatchTouchEvent down not in folder:${ev.x} ${ev.y}")
                    downInFolder = false
                    return true
                } else {
                    downInFolder = true
                }
                MotionEvent.ACTION_UP -> {
                    lastFolderTouch[0] = 0
                    lastFolderTouch[1] = 0
                    if (layerArea.contains(ev.x.toInt(), ev.y.toInt()) && downInFolder) {
                    } else if (!rect.contains(ev.x.toInt(), ev.y.toInt()) && DragController.getInstance().getDragObject() == null) {
                        LogUtil2.d(TAG, "Draglayer dispatchTouchEvent up not in folder:${ev.x} ${ev.y} ready to close folder")
                        //本次事件不在文件夹范围内，关闭文件夹
                        folder.openByClick = true
                        (folder.folderPresenter as FolderPresenter).closeFolder()
                        return true
                    } else {
                        return super.dispatchTouchEvent(ev)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // The folder closes only on the move that crosses from inside to outside.
                    // Moves that stay outside do nothing.
                    if (rect.contains(lastFolderTouch[0], lastFolderTouch[1]) && !rect.contains(ev.x.toInt(), ev.y.toInt())) {
                        (folder.folderPresenter as FolderPresenter).closeFolder()
                    }
                    lastFolderTouch[0] = ev.x.toInt()
                    lastFolderTouch[1] = ev.y.toInt()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val td = TouchEventDispatcher.getInstance()
        // Whether this layer takes over the gesture is decided entirely by TouchEventDispatcher
        // for the DRAGLAYER role.
        return td!!.isInterceptedBy(ev, TouchEventDispatcher.InterceptView.DRAGLAYER)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when {
            // All touches this layer receives go to the drag controller when it exists.
            dragController != null -> dragController.onTouchEvent(event)
            else -> super.onTouchEvent(event)
        }
    }

    /**
     * After the normal FrameLayout pass, children carrying DragLayer.LayoutParams with
     * customPosition are laid out again at their own x, y, width and height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val lp = child?.layoutParams as FrameLayout.LayoutParams
            if (lp is LayoutParams) {
                if (lp.customPosition) child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height)
            }
        }
    }

    /**
     * Animates the drag view onto the position of the child. Upon completion, the child is
     * shown again and the [Runnable] is run.
     */
    fun animateDropToView(dragView: DragView, child: View?, duration: Int, onCompleteRunnable: Runnable?,
                          anchorView: View?, invisibleAware: Boolean = true) {
        // The target is read from the child's CellLayout parameters. Without a CellLayout parent
        // there is nothing to compute, so the method logs and returns.
        if (child == null) return
        val layout = child.parent as? CellLayout
        if (layout == null) {
            if (child is ItemIcon) {
                val iPresenterIcon = child.getPresenter()
                val iteminfo = iPresenterIcon!!.itemInfo
                if (iteminfo != null) {
                    LogUtil2.d(TAG, "child.getParent() return null iteminfo is " + iteminfo)
                }
            }
            LogUtil2.d(TAG, "child.getParent() return null!")
            return
        }
        val lp = child.layoutParams as CellLayout.LayoutParams
        // Refreshes lp.x and lp.y before they are read below.
        layout.updateChildLayoutParams(child)
        val dragRect = Rect()
        // Start point is the drag view's current position in this layer.
        getRectRelativeToSelf(dragView, dragRect)
        var toY: Int
        val toShrinkScaleF: Float
        val coord = IntArray(2)
        val childScale = child.scaleX
        // Offsets the cell position to the visible top-left of a scaled child. For example, width
        // 100 at scale 0.8 gives lp.x + 10.
        coord[0] = lp.x + ((child.measuredWidth * (1 - childScale)) / 2).toInt()
        coord[1] = lp.y + ((child.measuredHeight * (1 - childScale)) / 2).toInt()
        // Since the child hasn't necessarily been laid out, we force the lp to be updated with
        // the correct coordinates (above) and use these to determine the final location
        var scale = (mapToAncestor(child.parent as View, coord) * childScale).toFloat()
        var toX = coord[0]
        toY = coord[1]
        if (child is TextView) {
            // Converts the on-screen icon scale into a scale for the drag view. For example, scale
            // 1.0 with intrinsic factor 1.25 gives 0.8.
            toShrinkScaleF = scale / dragView.intrinsicIconScaleFactor
            val iconPaddingTop = child.getPaddingTop()
            //计算移动动画结束时的x y ,修正x y 位置
            toY += Math.round(iconPaddingTop * toShrinkScaleF)  - ((dragView.measuredHeight * (1 - toShrinkScaleF)) / 2).toInt()
            val dragVisualizeOffset = dragView.dragVisualizeOffset
            if (dragVisualizeOffset != null) {
                toY -= Math.round(dragVisualizeOffset.y * toShrinkScaleF)
            }
            // Centres the drag view horizontally over the scaled child.
            toX -= (dragView.measuredWidth - Math.round(scale * child.getMeasuredWidth())) / 2
            scale = toShrinkScaleF
        } else if (child is FolderIcon) {
            // For folder icons, the target is aligned using the drag region top and half the
            // scaled blur outline, plus the same centre-shrink correction.
            toY = toY + Math.round((child.paddingTop - dragView.getDragRegionTop()) * scale) -
                    (dragView.blurSizeOutline * scale / 2).toInt() -
                    ((1 - scale) * dragView.measuredHeight / 2).toInt()
            toX -= (dragView.measuredWidth - Math.round(child.measuredWidth * scale)) / 2
        } else {
            // For other views, the drag view is centred over the child using the scaled size
            // difference.
            toY = toY - (Math.round(scale * (dragView.height - child.measuredHeight)) / 2)
            toX -= Math.round(scale * (dragView.measuredWidth - child.measuredWidth)) / 2
        }
        val dragViewToX = dragRect.left
        val dragViewToY = dragRect.top
        // Hides the child so only the moving drag view is seen. ShowViewRunnable shows it again at
        // the end. With invisibleAware false, the child stays visible and the drag view shrinks to
        // scale 0.
        if (invisibleAware) {
            child.setVisibility(View.INVISIBLE)
        } else {
            scale = 0f
        }
        val finalToX = toX
        val finalToY = toY
        val finalScale = scale
        // Animation starts at scale 1 with alpha going to 1.
        animateDragView(dragView, dragViewToX, dragViewToY, finalToX, finalToY, 1f, 1f, 1f,
                finalScale, finalScale, ShowViewRunnable(child, onCompleteRunnable), 0,
                duration, anchorView)
    }


    /**
     * 把该view的位置转换成绝对坐标
     * 0号元素是x，1号元素是y
     *
     * @param descendant 发起点到达坐标系的view
     * @param coord      用于存放坐标
     * @return float: scale
     */
    fun mapToAncestor(descendant: View, coord: IntArray): Float {
        // Points go through each view's matrix and then into its parent by adding left and top.
        // The starting view's own scroll is not subtracted, but each ancestor's is.
        val mChildCoordinates = floatArrayOf(coord[0].toFloat(), coord[1].toFloat())
        var view = descendant

        view.matrix.mapPoints(mChildCoordinates)
        var scale = 1.0f * view.scaleX
        mChildCoordinates[0] += view.left.toFloat()
        mChildCoordinates[1] += view.top.toFloat()
        var viewParent = view.parent
        // The walk stops at this layer or at the first non-View parent, such as the view root. The
        // result is relative to that ancestor.
        while (viewParent is View && viewParent !== this) {
            view = viewParent
            view.matrix.mapPoints(mChildCoordinates)
            // Only scaleX is accumulated and returned. Callers treat it as a uniform scale.
            scale *= view.scaleX.toFloat()
            mChildCoordinates[0] = mChildCoordinates[0] + view.left - view.scrollX
            mChildCoordinates[1] = mChildCoordinates[1] + view.top - view.scrollY
            viewParent = view.parent
        }
        // The mapped point is rounded and written back into the caller's array.
        coord[0] = Math.round(mChildCoordinates[0])
        coord[1] = Math.round(mChildCoordinates[1])
        return scale
    }

    /**
     * Animates the drag view from one rect to another, optionally scaling to 0.
     *
     * @param positionInterpolator an Interpolator for the movement or null.
     * @param alphaInterpolator an Interpolator for alpha or null. If either interpolator is null,
     * the animation itself is driven by a deceleration interpolator.
     * @param onCompleteRunnable Optional runnable to run on animation completion.
     */
    fun animateDropWithRects(view: DragView, from: Rect, to: Rect, alpha: Float,
                             initialScaleX: Float, initialScaleY: Float, scaleX: Float, scaleY: Float, duration: Int,
                             positionInterpolator: Interpolator?, alphaInterpolator: Interpolator?,
                             onCompleteRunnable: Runnable?, animationEndStyle: Int,
                             anchorView: View?) {
        val res = resources
        val maxDist = res.getInteger(R.integer.config_dropAnimMaxDist).toFloat()
        val dist = Math.hypot((to.left - from.left).toDouble(),
                (to.top - from.top).toDouble()).toFloat()
        var finalDuration = duration
        // A negative duration requests a distance-based one. For example, at p = 0.5 the 1.5
        // deceleration gives 1 - 0.5^3 = 0.875, so the duration is 0.875 of the maximum. It never
        // goes below the configured minimum, and it uses the maximum once dist reaches maxDist.
        if (finalDuration < 0) {
            val p = dist / maxDist
            // Calculate the duration based on how far the view is from it's original position.
            val maxDuration = res.getInteger(R.integer.config_dropAnimMaxDuration)
            finalDuration = Math.max(
                    if (dist < maxDist) (maxDuration * decelerateInterpolator.getInterpolation(p)).toInt() else maxDuration,
                    res.getInteger(R.integer.config_dropAnimMinDuration))
        }
        // In the case that the alpha/position interpolators are not both specified,
        // the animation itself decelerates
        val interpolator: TimeInterpolator? =
                if (alphaInterpolator == null || positionInterpolator == null) decelerateInterpolator else null

        // The logic below:
        // 1) Applies a transform so that the view does not scale at the beginning of the
        //    animation.
        // 2) Compensates for various bounds so that when translating between different size
        //    views, it aligns them about the same center point.
        // 3) Interpolates the alpha and position to the final values.
        val initialAlpha = view.alpha
        // The drag view's current scale is captured once. The initial scale arguments are
        // multiplied by it.
        val initialScaleToDrawScale = view.scaleX
        startDragAnimation(view, object : AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Scale always follows the raw animated fraction, while alpha and position may
                // follow their own interpolators.
                val value = animation.animatedValue as Float
                val renderedWidth = view.measuredWidth
                val renderedHeight = view.measuredHeight
                var alphaValue = value
                var positionValue = value
                if (alphaInterpolator != null) {
                    alphaValue = alphaInterpolator.getInterpolation(value)
                }
                if (positionInterpolator != null) {
                    positionValue = positionInterpolator.getInterpolation(value)
                }
                val fromIconScaleX = initialScaleX * initialScaleToDrawScale
                val fromIconScaleY = initialScaleY * initialScaleToDrawScale
                val iconScale = fromIconScaleX * (1 - value) + scaleX * value
                val iconScaleScaleY = fromIconScaleY * (1 - value) + scaleY * value
                // Alpha Scaling interpolator values
                val alphaF = initialAlpha * (1 - alphaValue) + alpha * alphaValue
                // The current scaled accounting for start scale
                val fromPreScaleLeft = from.left + (fromIconScaleX - 1) * renderedWidth / 2
                val fromPreScaleTop = from.top + (fromIconScaleY - 1) * renderedHeight / 2
                var iconLeft = (fromPreScaleLeft +
                        Math.round((to.left - fromPreScaleLeft) * positionValue)).toInt()
                var iconTop = (fromPreScaleTop + Math.round((to.top - fromPreScaleTop) * positionValue)).toInt()
                val scrollDx: Int
                // Compensates for anchor scrolling since the animation began. For example, an
                // anchor scrolled from 1080 to 0 at scale 1 moves the icon 1080 px right.
                scrollDx = if (this@DragLayer.anchorView != null) {
                    ((anchorScrollX - this@DragLayer.anchorView!!.scrollX) *  this@DragLayer.anchorView!!.scaleX).toInt()
                } else {
                    0
                }
                // Writes go to the layer's dragView field, which startDragAnimation has set to
                // this same view.
                iconLeft = iconLeft - dragView!!.scrollX + scrollDx
                iconTop = iconTop - dragView!!.scrollY + 0
                dragView!!.translationX = (iconLeft).toFloat()
                dragView!!.translationY = (iconTop).toFloat()
                dragView!!.scaleX = (iconScale)
                dragView!!.scaleY = (iconScaleScaleY)
                dragView!!.alpha = (alphaF)
            }
        }, finalDuration, interpolator, onCompleteRunnable, animationEndStyle, anchorView)
    }

    /**
     * Starts a vis animation for the given dragView, with the given animation values.
     * When the animation ends, the runnable is run and, for animation end style 0,
     * [endDrag] is called.
     */
    fun startDragAnimation(dragView: DragView?,
                           updateCb: AnimatorUpdateListener?, duration: Int, interpolator: TimeInterpolator?,
                           onCompleteRunnable: Runnable?, animationEndStyle: Int, anchorView: View?) {
        // Cancelling the previous animator still fires its onAnimationEnd. Its completion
        // runnable, and endDrag for style 0, run before the new animation replaces the state.
        if (dropAnimator != null) {
            dropAnimator!!.cancel()
        }
        this.dragView = dragView
        this.dragView!!.cancel()
        this.dragView!!.requestLayout()
        // The anchor's scroll is recorded at the start so later frames can offset by the change.
        if (anchorView != null) anchorScrollX = anchorView.scrollX
        this.anchorView = anchorView
        dropAnimator = ValueAnimator()
        dropAnimator!!.interpolator = interpolator
        dropAnimator!!.duration = duration.toLong()
        // Runs from 0 to 1. The update callback maps this fraction to position, scale and alpha.
        dropAnimator!!.setFloatValues(0f, 1f)
        dropAnimator!!.addUpdateListener(updateCb)
        dropAnimator!!.addListener(object : AnimatorListenerAdapter() {
            // Also fires on cancel. The runnable runs before endDrag, and only style 0 hands the
            // drag view back to the controller.
            override fun onAnimationEnd(animation: Animator) {
                onCompleteRunnable?.run()
                if (animationEndStyle == 0) {
                    endDrag()
                }
            }
        })
        dropAnimator!!.start()
    }

    /**
     * Clean up the drag view after a drag ends.
     */
    fun endDrag() {
        if (dropAnimator != null) {
            dropAnimator!!.cancel()
        }
        if (dragView != null) {
            // The drag controller is told the drop animation has ended for this drag view before
            // the reference is dropped.
            dragController!!.onDropAnimationEnd(dragView!!)
        }
        dragView = null
        invalidate()
    }

    /**
     * Sets [r] to the bounds of [v] relative to this layer.
     */
    fun getRectRelativeToSelf(v: View, r: Rect) {
        val loc = IntArray(2)
        getLocationInWindow(loc)
        val x1 = loc[0]
        val y1 = loc[1]
        v.getLocationInWindow(loc)
        val x2 = loc[0]
        val y2 = loc[1]

        val x = x2 - x1
        val y = y2 - y1
        r.set(x, y, x + v.measuredWidth, y + v.measuredHeight)
    }

    /**
     * Zeroing the point first gives the child's top-left corner in this layer's coordinates. The
     * scale result is discarded.
     */
    fun getCoordinatesRelativeToSelf(child: View, loc: IntArray) {
        loc[0] = 0
        loc[1] = 0
        mapToAncestor(child, loc)
    }

    /**
     * Animates a view into position over the drag layer
     * @param dragView The view to position
     * @param pos The final x and y position
     */
    fun animateToPosition(dragView: DragView, pos: IntArray, alpha: Float, finalScaleX: Float,
                          finalScaleY: Float, animationEndStyle: Int, onCompleteRunnable: Runnable?, duration: Int) {
        val r = Rect()
        getRectRelativeToSelf(dragView, r)
        animateDragView(dragView, r.left, r.top, pos[0], pos[1], alpha, 1f, 1f, finalScaleX,
                finalScaleY, onCompleteRunnable, animationEndStyle, duration, null)
    }

    /**
     * Builds equal-size rectangles from the drag view's measured size. Both interpolators are
     * null, so the animation decelerates.
     */
    fun animateDragView(view: DragView, fromX: Int, fromY: Int, finalX: Int, finalY: Int,
                        alpha: Float, initialScaleX: Float, initialScaleY: Float, finalScaleX: Float,
                        finalScaleY: Float, onCompleteRunnable: Runnable?, animationEndStyle: Int,
                        duration: Int, anchorView: View?) {
        val fromRect = Rect(fromX, fromY, fromX + view.measuredWidth,
                fromY + view.measuredHeight)
        val toRect = Rect(finalX, finalY, finalX + view.measuredWidth,
                finalY + view.measuredHeight)
        animateDropWithRects(view, fromRect, toRect, alpha, initialScaleX, initialScaleY, finalScaleX,
                finalScaleY, duration, null, null, onCompleteRunnable, animationEndStyle, anchorView)
    }

    /**
     * False when no drop animation was ever created.
     */
    val isAnimating: Boolean
        get() = dropAnimator?.isRunning ?: false

    class LayoutParams internal constructor(width: Int, height: Int) : FrameLayout.LayoutParams(width,
            height) {
        /**
         * When true, onLayout places the child at x and y, ignoring gravity.
         */
        var customPosition = false

        /**
         * Returns the x-coordinate of the position at which to put this view in the DragLayer
         */
        val x: Int = 0

        /**
         * Returns the y-coordinate of the position at which to put this view in the DragLayer
         */
        val y: Int = 0

        override fun toString(): String {
            return "DragLayer.LayoutParams:customPosition=" + customPosition + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height
        }

    }

    /**
     * Locking always schedules an automatic unlock after the given duration, or after 1000 ms when
     * it is not positive. Unlocking just clears the flag.
     */
    fun setScreenLocked(lockScreen: Boolean, duration: Int) {
        isScreenLocked = lockScreen
        LogUtil2.d(TAG, "setLockScreen lockScreen = $lockScreen duration = $duration")
        if (isScreenLocked) {
            val delay: Int = if (duration <= 0) 1000 else duration
            // The Handler is bound to the calling thread's looper, so this must be called on a
            // thread that has one.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    isScreenLocked = false
                }
            }, delay.toLong())
        }
    }
}
