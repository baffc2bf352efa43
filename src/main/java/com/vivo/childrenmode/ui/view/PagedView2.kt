/*
 * Horizontal pager that lays its children side by side and shows one page at a time by scrolling
 * itself to currentPage times its width. dispatchTouchEvent drags the content with the finger and,
 * when the finger lifts, picks a page from the fling velocity and calls snapToPage. snapToPage
 * starts the Scroller, and computeScroll applies its position frame by frame.
 * onInterceptTouchEvent takes the gesture from children once the finger moves sideways. The
 * IndicatorListener hears the page count on every add or remove and each page change, while the
 * OnPageChangeListener hears only about snaps.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.Scroller
import com.vivo.childrenmode.util.LogUtil2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class PagedView2 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : ViewGroup(context, attrs, defStyleAttr, defStyleRes) {

    private var pageChangeListener: OnPageChangeListener? = null

    private lateinit var scroller: Scroller

    private var velocityTracker: VelocityTracker? = null

    private var indicator: IndicatorListener? = null
    private var touchState = 0
    private var currentPage = 0
    private var maxFlingVelocity = 0

    private var lastMotionX = 0f
    private var downX = 0f

    private var edgeSwapEnabled = true

    companion object {
        private val scrollInterpolator: Interpolator = ScrollInterpolator
        private const val DISTORTI_RADIAN = 0.47123894f
        private const val MIN_FLING_VELOCITY = 600
    }

    init {
        initScroller(context)
    }

    private fun initScroller(context: Context) {
        scroller = Scroller(context, scrollInterpolator)

        val configuration = ViewConfiguration.get(context)
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var childLeft = 0
        val count: Int = childCount
        for (i in 0 until count) {
            val child: View = getChildAt(i)
            if (child.visibility != GONE) {
                val childWidth: Int = child.measuredWidth
                child.layout(childLeft, 0, childLeft + childWidth, child.measuredHeight)
                childLeft += childWidth
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure sizes only this view. Each child is then measured with the same specs
        // this view received, unless it already matches this view's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val screenWidth = MeasureSpec.getSize(widthMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        var childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            if (width == childWidth && height == childHeight) {
                LogUtil2.debug(
                        "ChildrenMode.PagedView",
                        "child view's measure width and height equals it's parent's width and height, so don't measure again"
                )
            } else {
                child.measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
        // Scrolling again after every measure keeps the current page aligned when the width
        // changes. It also restores the offset that setCurrentPage computed while the width was
        // still 0.
        scrollTo(currentPage * screenWidth, 0)
    }

    fun setEdgeSwapEnable(enable: Boolean) {
        edgeSwapEnabled = enable
    }

    fun snapToNearestPage(pageVelocity: Int) {
        var screenWidth = width
        // This rounds to the page whose midpoint has been passed. With width 1080, scrollX 1700
        // gives (1700 + 540) / 1080 = 2, while scrollX 1500 gives 1.
        val whichPage = (scrollX + (screenWidth / 2)) / screenWidth
        snapToPage(whichPage, pageVelocity)
    }

    fun snapToPage(whichPage: Int, pageVelocity: Int) {
        LogUtil2.info("ChildrenMode.PagedView", "snapTopage : $whichPage")
        var whichPage = whichPage
        // The target is clamped to valid pages; with no children, childCount - 1 is -1 and max
        // turns it into 0.
        whichPage = min(whichPage, childCount - 1)
        whichPage = max(0, whichPage)
        LogUtil2.info("ChildrenMode.PagedView", "snapTopage getScrollX() : $scrollX")
        // When the view already sits exactly on the target page, nothing happens, not even
        // listener calls.
        if (scrollX != width * whichPage) {
            val childWidth = width
            val delta = whichPage * childWidth - scrollX
            // The distance is half the width scaled by 1 plus a sine of the travelled fraction, so
            // half a page of travel on a 1080 px view gives 540 * (1 + sin 0) = 540.
            val distance: Float = childWidth.toFloat() / 2 *
                    (1 + distortProgress(min(1f, abs(delta) * 1f / childWidth)))
            var duration = 600

            // Speed shortens the snap only when the velocity points toward the target; a rightward
            // fling has positive velocity and negative delta. A zero velocity keeps 600 ms and
            // never divides by zero. For example, 540 px at 6000 px/s gives round(90) * 4 = 360
            // ms, while 3000 px/s gives 720, which is capped to 600.
            if (pageVelocity * delta < 0) {
                duration = (1000 * abs(distance / pageVelocity)).roundToInt() * 4
            }

            duration = min(duration, 600)
            LogUtil2.debug(
                    "ChildrenMode.PagedView",
                    "delta: $delta distance: $distance duration: $duration"
            )
            scroller.startScroll(scrollX, 0, delta, 0, duration)

            // The listener runs before currentPage changes, so it receives the old page.
            // currentPage takes the target when the scroll starts, not when it ends.
            pageChangeListener?.onPageChanged(currentPage, whichPage)

            currentPage = whichPage
            indicator?.setCurrentPage(currentPage)
            postInvalidateOnAnimation()
        }
    }

    private fun distortProgress(t: Float): Float {
        return sin((t - 0.5f) * DISTORTI_RADIAN)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            postInvalidate()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // One tracker serves each gesture: it is obtained lazily, fed every event and recycled on
        // up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker!!.addMovement(event)
        val action = event.action
        val x = event.x
        val y = event.y
        var ret: Boolean

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                }
                lastMotionX = x
                // downX is set before super.dispatchTouchEvent runs, so onInterceptTouchEvent
                // already sees it for this gesture.
                downX = x
            }

            MotionEvent.ACTION_MOVE -> {
                // deltaX is the step since the last event and scrollX the total since the down
                // event; both are positive when the finger moves left, toward later pages.
                val deltaX = (lastMotionX - x).toInt()
                val scrollX = (downX - x).toInt()
                lastMotionX = x
                LogUtil2.debug("ChildrenMode.PagedView",
                        "mLastMotionX: $lastMotionX deltaX: $deltaX scrollX: $scrollX" )
                // Overscrolling past the first or last page is damped, or blocked when edge swap is off
                if ((currentPage == 0 && deltaX < 0 && scrollX < 0)
                        || (currentPage == childCount - 1 && deltaX > 0 && scrollX > 0))
                {
                    // At an edge the content moves half the finger step, truncated toward zero, so
                    // a step of -20 scrolls -10 and a step of -1 scrolls nothing.
                    val scrollDelta = if ((edgeSwapEnabled)) (deltaX * 0.5).toInt() else 0
                    scrollBy(scrollDelta, 0)
                } else {
                    scrollBy(deltaX, 0)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker!!.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val xVelocity = velocityTracker!!.xVelocity.toInt()
                LogUtil2.debug("ChildrenMode.PagedView", "velocityX:$xVelocity")

                val velocity = MIN_FLING_VELOCITY
                // A rightward fling faster than 600 px/s goes back one page and a leftward one
                // goes forward one page, within the ends. Anything slower snaps to the nearest
                // page.
                if (xVelocity > velocity && currentPage > 0) {
                    snapToPage(currentPage - 1, xVelocity)
                } else if (xVelocity < -velocity && currentPage < childCount - 1) {
                    snapToPage(currentPage + 1, xVelocity)
                } else {
                    snapToNearestPage(xVelocity)
                }

                velocityTracker?.recycle()
                velocityTracker = null

                touchState = 0
            }
        }
        ret = super.dispatchTouchEvent(event)
        return ret
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        indicator?.setPageCount(childCount)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        indicator?.setPageCount(childCount)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_MOVE && touchState != 0) return true
        val x = event.x

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lastMotionX = x
                // By now dispatchTouchEvent has already aborted any running snap for this down
                // event.
                touchState = if (scroller.isFinished) 0 else 1
            }

            MotionEvent.ACTION_MOVE -> {
                val xDiff: Int = abs(downX - x).toInt()
                // Any sideways movement at all from the down point starts intercepting.
                if (xDiff > 0) {
                    touchState = 1
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> touchState = 0
        }

        return touchState != 0
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Claiming every event keeps the gesture coming to this view, while the paging itself
        // happens in dispatchTouchEvent.
        return true
    }

    fun getCurrentPage(): Int {
        return currentPage
    }

    fun setCurrentPage(whichPage: Int) {
        // Jumps without animation and without notifying the page change listener; the offset uses
        // the current width, and onMeasure applies it again.
        currentPage = min(whichPage, childCount - 1)
        currentPage = max(0, currentPage)
        scrollTo(currentPage * width, 0)
        indicator?.setCurrentPage(currentPage)
    }

    fun setIndicator(listener: IndicatorListener?) {
        indicator = listener
    }

    fun setOnPageViewChangeListener(listener: OnPageChangeListener?) {
        pageChangeListener = listener
    }

    val pageCount: Int
        get() = childCount

    interface IndicatorListener {
        fun setCurrentPage(index: Int)
        fun setPageCount(count: Int)
    }

    interface OnPageChangeListener {
        fun onPageChanged(oldPage: Int, newPage: Int)
    }

}
