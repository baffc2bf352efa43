/*
 * Lays out its children as horizontal pages and turns touch drags and flings into animated page
 * changes. onMeasure sizes each child to the inner area. onLayout places the children side by side
 * with mPageSpacing between them and caches each left edge in mPageOffsets, which scrolling and
 * snapping read through getChildOffset. Once a horizontal move passes the touch slop, the finger
 * scrolls the logical mScrollPosition. On release a target page is chosen and animated through
 * Scroller2, and computeScroll applies it frame by frame before committing mNextPage into
 * mCurrentPage. In cycle mode, scroll positions and drawing are folded by one cycle width so the
 * last page appears before the first. Open hooks let subclasses react to page runs, transitions
 * and overscroll.
 */
package com.vivo.childrenmode.ui.view

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Interpolator
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.ui.view.folder.FolderPagedViewCallback
import com.vivo.childrenmode.ui.view.indicator.PageIndicator2
import com.vivo.childrenmode.ui.view.utils.MathUtils
import com.vivo.childrenmode.util.LogUtil2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import kotlin.math.sin

/**
 * 分页基类
 */
abstract class PagedView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr), ViewGroup.OnHierarchyChangeListener {
    /**
     * Receives page counts through updateIndicator and, while a page run is active, the drawn
     * scroll position from dispatchDraw.
     */
    protected var mIndicator: PageIndicator2? = null
    @JvmField
    protected var mFirstLayout = true
    /**
     * Target page of a running snap, or INVALID_PAGE when none is pending; computeScroll copies it
     * into mCurrentPage once the scroller finishes.
     */
    protected var mNextPage = INVALID_PAGE
    /**
     * Effective cycle flag: true only when cycling was requested and there are at least two
     * children, recomputed whenever a child is added or removed.
     */
    protected var mCycleScroll: Boolean = false
    protected var mScroller: Scroller2? = null
    private var mVelocityTracker: VelocityTracker? = null
    private var mLastMotionX: Float = 0f
    private var mLastMotionY: Float = 0f
    /**
     * Fractional part of the last drag step, carried into the next MOVE so that sub-pixel finger
     * motion is not lost when scrolling by whole pixels.
     */
    private var mLastMotionXRemainder: Float = 0f
    protected var mTouchSlop: Int = 0
    /**
     * -1 means not set yet; onMeasure then derives the spacing from the first page's centring
     * margin.
     */
    private var mPageSpacing = -1
    private var mMaximumVelocity: Int = 0
    @JvmField
    protected var mTouchState = TOUCH_STATE_REST
    /**
     * Fling threshold in pixels per second: 500 per density unit, so 1500 at a density of 3.
     */
    private var mSnapVelocity: Int = 0
    /**
     * Below this speed a release snaps with the fixed 600 ms duration instead of the
     * velocity-based path.
     */
    private var mMinFlingVelocity: Int = 0
    /** 最大MaxScrollDuration */
    private var mMaxScrollDuration: Int = 0
    private var mDownMotionX: Float = 0f
    private var mDownMotionY: Float = 0f
    /**
     * Sum of absolute horizontal movement during a drag; a release only counts as a fling once
     * this passes 25 pixels.
     */
    private var mTotalMotionX: Float = 0f
    private var mMaxScrollX = 0
    @JvmField
    protected var mCurrentPage = 0
    /**
     * -1001 marks that no page is waiting to be restored; onLayout consumes any other value the
     * next time the child count changes.
     */
    protected var mRestorePage = -1001
    open var pageInTransition: Boolean = false
        protected set
    protected var mWasInOverScroll: Boolean = false
    private var mActivePointerId = INVALID_POINTER
    private var mLocked: Boolean = false
    /**
     * Left edge of each child from the last layout, indexed by child index.
     */
    private var mPageOffsets: IntArray? = null
    private var mLastChildCount = 0
    private var mIsAnimating: Boolean = false
    private var mIsPageRunning = false
    /**
     * Fixed at 1, so getScaledChildWidth returns the measured width unchanged.
     */
    private val mScaleFactor = 1f
    /**
     * Logical horizontal position driven by drags and the scroller. It can differ from scrollX,
     * which is damped past the ends or wrapped in cycle mode.
     */
    private var mScrollPosition: Int = 0
    private var mCycleScrollEnabled: Boolean = false
    /**
     * Width of one full cycle: the last page's offset plus its width. It is used to shift
     * positions and drawing by whole cycles.
     */
    private var mCycleOffset: Int = 0
    private var mDefaultInterpolator: Interpolator? = null
    /**
     * Reused buffer for the visible-range query in dispatchDraw, so drawing does not allocate.
     */
    protected var mTempVisiblePageRange = IntArray(2)

    init {
        isHapticFeedbackEnabled = false
        // initPagedView creates the scroller that setters and touch handlers later dereference
        // with !!, so it must run before any of them.
        initPagedView()
    }

    fun setLock(lock: Boolean) {
        mLocked = lock
    }

    private fun initPagedView() {
        mScroller = Scroller2(context)
        // setDefaultInterpolator writes into mScroller, so the scroller has to be created on the
        // line above first.
        setDefaultInterpolator(DecelerateInterpolator2())
        mCurrentPage = 0

        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        mMaximumVelocity = configuration.scaledMaximumFlingVelocity
        val density = resources.displayMetrics.density
        mSnapVelocity = (500 * density).toInt()
        mMinFlingVelocity = (250 * density).toInt()
        mMaxScrollDuration = (1500 * density).toInt()
        // Listening to its own hierarchy keeps the scroll bounds, the indicator and the cycle flag
        // in step with children being added or removed.
        setOnHierarchyChangeListener(this)
        setWillNotDraw(false)
    }

    fun setIndicator(indicator: PageIndicator2?) {
        mIndicator = indicator
    }

    protected fun updateIndicator(childCount: Int, nextPage: Int) {
        // Pushes counts only when there is at least one child and nextPage lies between 0 and
        // childCount. With no children the total is reset to 0; any other combination leaves the
        // indicator unchanged.
        mIndicator?.let { indicator ->
            if (childCount > 0 && nextPage >= 0 && nextPage <= childCount) {
                indicator.setTotalLevel(childCount)
                indicator.setCurrentLevel(nextPage)
            } else {
                if (childCount == 0) {
                    indicator.setTotalLevel(0)
                }
            }
        }
    }

    /**
     * Falls back to the default ViewGroup measurement when there are no children, when either spec
     * is UNSPECIFIED, or when either size is not positive.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childCount = childCount
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        if (widthMode == View.MeasureSpec.UNSPECIFIED || heightSpecMode == View.MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        if (widthSize <= 0 || heightSize <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val verticalPadding = paddingTop + paddingBottom
        val horizontalPadding = paddingLeft + paddingRight

        var maxChildHeight = 0
        (0 until childCount).forEach { i ->
            val child = getChildAt(i)
            // GONE children are neither measured nor counted toward the tallest height.
            if (child.visibility != View.GONE) {
                val childLayoutParams: ViewGroup.LayoutParams = child.getLayoutParams()
                // WRAP_CONTENT children get AT_MOST the inner size. Every other value, including
                // MATCH_PARENT and fixed sizes, gets EXACTLY the inner size, so a fixed layout
                // width is overridden.
                val childWidthMode = if (childLayoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    View.MeasureSpec.AT_MOST
                } else {
                    View.MeasureSpec.EXACTLY
                }
                val childheightMode = if (childLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    View.MeasureSpec.AT_MOST
                } else {
                    View.MeasureSpec.EXACTLY
                }
                child.measure(View.MeasureSpec.makeMeasureSpec(widthSize - horizontalPadding, childWidthMode),
                        View.MeasureSpec.makeMeasureSpec(heightSize - verticalPadding, childheightMode))

                maxChildHeight = max(maxChildHeight, child.measuredHeight)
            }
        }
        // Width always takes the spec size. Under AT_MOST the height shrinks to the tallest child
        // plus vertical padding; otherwise the spec height is used.
        setMeasuredDimension(widthSize, if (heightSpecMode == View.MeasureSpec.AT_MOST) maxChildHeight + verticalPadding else heightSize)
        // Default page spacing derived from centering the first page
        if (mPageSpacing == -1) {
            // Example: width 1080, paddings 20 left and 0 right, first page 900 wide.
            // firstPageLeft = 20 + (1080 - 20 - 900) / 2 = 100, and the spacing is max(100, 1080 -
            // 100 - 900 = 80) = 100.
            val firstPageLeft = paddingLeft + (widthSize - horizontalPadding - getChildAt(0).measuredWidth) / 2
            mPageSpacing = max(firstPageLeft, widthSize - firstPageLeft - getChildAt(0).measuredWidth)
        }
    }

    /**
     * Places the children one after another, vertically centred, each mPageSpacing after the
     * previous one, and records each left edge.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        if (childCount == 0) return

        val start: Int
        val direction: Int
        if (DeviceUtils.isRtl()) {
            // In RTL the walk starts at the last child and stops when the index reaches -1; in LTR
            // it starts at 0 and stops at childCount. The step from DeviceUtils.rtlStep must head
            // toward that stop value, or the loop never ends.
            start = childCount - 1
            direction = -1
        } else {
            start = 0
            direction = childCount
        }

        var childRight = paddingLeft

        // Cache the PageOffsets
        if (mPageOffsets == null || childCount != mLastChildCount) {
            // The array is only reallocated when the child count changed; GONE children keep
            // whatever offset their slot already holds.
            mPageOffsets = IntArray(childCount)
        }

        val verticalPadding = paddingTop + paddingBottom

        var i = start
        while (i != direction) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                val childTop = paddingTop + (measuredHeight - verticalPadding - child.measuredHeight) / 2
                child.layout(childRight, childTop,
                        childRight + child.measuredWidth, childTop + child.measuredHeight)
                mPageOffsets!![i] = childRight
                childRight += child.measuredWidth + mPageSpacing
            }
            i += DeviceUtils.rtlStep()
        }

        // Offsets exist only from this point on, so the first jump to mCurrentPage has to happen
        // here rather than before layout.
        if (mFirstLayout && mCurrentPage in 0..(childCount - 1)) {
            applyCurrentPageScroll()
            mFirstLayout = false
        }

        // When the child count changed and no animation runs, the view re-settles. A pending
        // restore page wins and is consumed; otherwise the next or current page is re-applied,
        // clamped to the new count. The first layout with children also takes this path, because
        // mLastChildCount starts at 0.
        if (mScroller!!.isFinished && mLastChildCount != childCount) {
            if (mRestorePage != -1001) {
                setCurrentPage(mRestorePage)
                mRestorePage = -1001
            } else {
                setCurrentPage(getNextPage())
            }
            updateScrollBounds()
        }
        mLastChildCount = childCount
    }

    /**
     * Runs before the next layout, so the bounds computed here use offsets from the previous
     * layout. onLayout recomputes them after the count change when no scroll is running.
     */
    override fun onChildViewAdded(parent: View, child: View) {
        updateScrollBounds()
        updateIndicator(childCount, getNextPage())
        mCycleScroll = mCycleScrollEnabled && childCount > 1
    }

    override fun onChildViewRemoved(parent: View, child: View) {
        updateScrollBounds()
        updateIndicator(childCount, getNextPage())
        mCycleScroll = mCycleScrollEnabled && childCount > 1
    }

    /**
     * Example: three 900-pixel pages at offsets 0, 990 and 1980 give mCycleOffset = 1980 + 900 =
     * 2880 and mMaxScrollX = 1980.
     */
    private fun updateScrollBounds() {
        val childCount = childCount
        if (childCount == 0) {
            mCycleOffset = 0
            mMaxScrollX = mCycleOffset
        } else {
            mCycleOffset = getChildOffset(childCount - 1) + getScaledChildWidth(getChildAt(childCount - 1))
            mMaxScrollX = getChildOffset(childCount - 1)
        }
    }

    private fun getScaledChildWidth(child: View?): Int {
        return if (child == null) {
            0
        } else {
            (child.measuredWidth * mScaleFactor).toInt()
        }
    }

    /**
     * 主要是在此方法中判断是否拦截触摸事件
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While locked, every event is intercepted here and swallowed by onTouchEvent, so children
        // receive nothing and no paging happens.
        if (mLocked) return true

        // Samples are added before any early return, so the tracker sees the gesture from the DOWN
        // onward.
        addVelocitySample(ev)

        val childCount = childCount
        if (childCount <= 0) {
            LogUtil2.w(TAG, "child count <=0 , return")
            return super.onInterceptTouchEvent(ev)
        }

        val action = ev.actionMasked
        val pointerIndex = ev.actionIndex
        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId < 0) {
            LogUtil2.w(TAG, "we got a invalid pointerId: $pointerId, so just return")
            return super.onInterceptTouchEvent(ev)
        }

        // Once a drag has been claimed, further moves are taken without checking the slop again.
        if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING) {
            return true
        }

        when (action) {
            MotionEvent.ACTION_MOVE -> {
                if (mActivePointerId != INVALID_POINTER) {
                    determineScrollingStart(ev)
                }
            }

            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                mLastMotionX = x
                mDownMotionX = x
                val y = ev.y
                mLastMotionY = y
                mDownMotionY = y
                mTotalMotionX = 0f
                mLastMotionXRemainder = 0f
                mActivePointerId = pointerId
                // Distance the running animation has already covered. A scroll that has moved less
                // than half the touch slop counts as finished, so the gesture is not intercepted
                // and can reach the children.
                val xDiff = abs(mScroller!!.startX - mScroller!!.currX).toFloat()
                val finishedScrolling = mScroller!!.isFinished || xDiff < (mTouchSlop / 2)
                if (finishedScrolling) {
                    mTouchState = TOUCH_STATE_REST
                    mScroller!!.abortAnimation()
                    if (!mScroller!!.isFinished) {
                        setCurrentPage(getNextPage())
                        pageEndTransition()
                    }
                    if (xDiff > 0) {
                        // If the aborted animation had moved at all, the view returns to where
                        // that animation started.
                        scrollTo(mScroller!!.startX, mScroller!!.startY)
                    }
                } else {
                    // A DOWN on a page that is still visibly moving catches it: the gesture is
                    // intercepted at once and the finger takes over the scroll.
                    mTouchState = TOUCH_STATE_SCROLLING
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // 释放速度跟踪器
                releaseVelocityTracker()
                mTouchState = TOUCH_STATE_REST
            }
        }

        // Claims the gesture from the children whenever a drag is in progress.
        return mTouchState != TOUCH_STATE_REST
    }

    /**
     * Consumes every event once children exist. The page only follows the finger while mTouchState
     * is TOUCH_STATE_SCROLLING.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (mLocked) return true

        if (childCount <= 0) return super.onTouchEvent(ev)
        addVelocitySample(ev)

        val action = ev.actionMasked
        val pointerIndex = ev.actionIndex
        val pointerId = ev.getPointerId(pointerIndex)
        val x: Float
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                if (!mScroller!!.isFinished) {
                    // Stopping an animation under the finger first rebases mCurrentPage on the
                    // page nearest the logical position, so the release decision measures from
                    // that page.
                    mCurrentPage = getClosestPage(mScrollPosition)
                    abortScroll(true)
                }
                x = ev.x
                mLastMotionX = x
                mDownMotionX = x
                val y = ev.y
                mLastMotionY = y
                mDownMotionY = y
                mLastMotionXRemainder = 0f
                mTotalMotionX = 0f
                mActivePointerId = pointerId
                // A SCROLLING state at DOWN comes from onInterceptTouchEvent catching a moving
                // page, so the drag-start hooks fire here.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    onPageDragStart()
                    beginPageInTransition()
                    beginPageRunning()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Only the pointer captured on DOWN drives the drag; moves reported for another
                // pointer id are consumed and ignored.
                if (pointerId != mActivePointerId) return true

                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    x = ev.x
                    // Example: last x 100, remainder 0.4 and new x 97.1 give deltaX 3.3. The view
                    // scrolls by 3, and 0.3 is kept for the next move.
                    val deltaX = mLastMotionX + mLastMotionXRemainder - x
                    mTotalMotionX += abs(deltaX)
                    // Moves of one pixel or less leave mLastMotionX untouched, so several tiny
                    // moves add up until they pass the threshold.
                    if (abs(deltaX) > 1.0f) {
                        val mLastMotionXFullRemainder = deltaX.toInt()
                        this@PagedView.scrollBy(mLastMotionXFullRemainder, 0)
                        mLastMotionX = x
                        mLastMotionXRemainder = deltaX - mLastMotionXFullRemainder
                    } else {
                        awakenScrollBars()
                    }
                } else {
                    determineScrollingStart(ev)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    x = ev.x
                    val velocityTracker = mVelocityTracker
                    // Velocity is in pixels per second, capped at the system maximum fling
                    // velocity.
                    velocityTracker!!.computeCurrentVelocity(1000, mMaximumVelocity.toFloat())
                    val velocityX = velocityTracker.xVelocity.toInt()
                    val deltaX = (x - mDownMotionX).toInt()
                    val pageWidth = getChildAt(mCurrentPage).measuredWidth

                    mTotalMotionX += abs(mLastMotionX + mLastMotionXRemainder - x)

                    // A move is significant past 40% of the current page width. A fling needs over
                    // 25 pixels of total travel and a speed above mSnapVelocity. A very long move
                    // is a fling whose direction opposes the net drag, and it keeps the current
                    // page.
                    val isSignificantMove = abs(deltaX) > 0.4f * pageWidth
                    val isFling = mTotalMotionX > 25 && abs(velocityX) > mSnapVelocity
                    val isVeryLongMove = abs(deltaX) > pageWidth * 0.33f &&
                            (sign(velocityX.toFloat()) != sign(deltaX.toFloat())) && isFling

                    // Left here means toward the next page: a leftward finger in LTR, a rightward
                    // one in RTL.
                    val isDeltaLeft = if (DeviceUtils.isRtl()) deltaX > 0 else deltaX < 0
                    val isVelocityLeft = if (DeviceUtils.isRtl()) velocityX > 0 else velocityX < 0

                    // Example with a 900-pixel page in LTR and no fling: a drag of +400 passes the
                    // 360-pixel threshold and targets the previous page, while -400 targets the
                    // next page. Without cycling, the first and last pages fall back to the
                    // nearest page.
                    if (isSignificantMove && !isDeltaLeft && !isFling) {
                        if (mCurrentPage > 0 || mCycleScroll) {
                            snapToPageWithVelocity(if (isVeryLongMove) mCurrentPage else mCurrentPage - 1, velocityX)
                        } else {
                            snapToDestination()
                        }
                    } else if (isSignificantMove && isDeltaLeft && !isFling) {
                        if (mCurrentPage < childCount - 1 || mCycleScroll) {
                            snapToPageWithVelocity(if (isVeryLongMove) mCurrentPage else mCurrentPage + 1, velocityX)
                        } else {
                            snapToDestination()
                        }
                    } else if (isFling && !isVelocityLeft) {
                        if (mCurrentPage > 0 || mCycleScroll) {
                            snapToPageWithVelocity(if (isVeryLongMove) mCurrentPage else mCurrentPage - 1, velocityX)
                        } else {
                            snapToDestination()
                        }
                    } else if (isFling && isVelocityLeft) {
                        if (mCurrentPage < childCount - 1 || mCycleScroll) {
                            snapToPageWithVelocity(if (isVeryLongMove) mCurrentPage else mCurrentPage + 1, velocityX)
                        } else {
                            snapToDestination()
                        }
                    } else {
                        // Neither significant nor a fling: the view settles on whichever page's
                        // centre is nearest the screen centre.
                        snapToDestination()
                    }

                    onPageEndMoving()
                }
                // UP always ends the gesture: the touch state, the active pointer and the velocity
                // tracker are reset whether or not a drag took place.
                mTouchState = TOUCH_STATE_REST
                mActivePointerId = INVALID_POINTER
                releaseVelocityTracker()
            }
            MotionEvent.ACTION_CANCEL -> {
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    snapToDestination()
                    onPageEndMoving()
                }
                mTouchState = TOUCH_STATE_REST
                mActivePointerId = INVALID_POINTER
                releaseVelocityTracker()
            }
        }
        return true
    }

    /**
     * Adds to the logical mScrollPosition rather than to scrollX, so a damped or wrapped scrollX
     * does not feed back into the finger position.
     */
    override fun scrollBy(x: Int, y: Int) {
        scrollTo(mScrollPosition + x, scrollY + y)
    }

    override fun scrollTo(x: Int, y: Int) {
        LogUtil2.d(TAG, "pagedview scrollTo  x = $x y = $y")
        // This is the largest page offset: the last page in LTR, the first in RTL. The logical
        // position may run half a view width beyond it, and half a width below 0.
        val min = if (DeviceUtils.isRtl()) getChildOffset(0) else getChildOffset(childCount - 1)
        val max = min + measuredWidth / 2
        mScrollPosition = when {
            x < -measuredWidth / 2 -> {
                -measuredWidth / 2
            }
            x > max -> {
                max
            }
            else -> {
                x
            }
        }
        // In cycle mode the drawn scrollX is the logical position folded into one cycle, while
        // mScrollPosition keeps the unfolded value.
        if (mCycleScroll && mCycleOffset > 0) {
            // 滚动到合适位置
            val wrapX = wrapIndex(mScrollPosition, mCycleOffset)
            super.scrollTo(wrapX, y)
            return
        }
        // Past either end the view moves only by a damped share of the distance to the logical
        // position. When isOverScrollEnabled(true) returns true, the start is instead pinned at 0.
        if (mScrollPosition < 0) {
            if (!isOverScrollEnabled(true)) {
                super.scrollTo(scrollX + getScrollOffsetDelta(mScrollPosition - scrollX), y)
            } else {
                super.scrollTo(0, y)
            }
        } else if (mScrollPosition > min) {
            super.scrollTo(scrollX + getScrollOffsetDelta(mScrollPosition - scrollX), y)
        } else {
            super.scrollTo(mScrollPosition, y)
        }
    }

    /**
     * Called during drawing. While the scroller runs, each frame moves to the scroller's current x
     * through scrollTo and invalidates to request the next frame.
     */
    override fun computeScroll() {
        if (mScroller!!.computeScrollOffset()) {
            if (mScroller!!.currX != scrollX || mScroller!!.currY != scrollY) {
                scrollTo(mScroller!!.currX, mScroller!!.currY)
            }
            invalidate()
        } else if (mNextPage != INVALID_PAGE) {
            setCurrentPage(mNextPage)
            setNextPage(INVALID_PAGE)
            if (mCycleScroll) {
                // Example with mCycleOffset 3000 and page 0 reached from the right: a folded
                // position of 2990 is 10 away from 3000, which is no more than 2990, so it becomes
                // -10 and sits just before page 0.
                mScrollPosition = wrapIndex(mScrollPosition, mCycleOffset)
                if (mCurrentPage == 0 && abs(mScrollPosition - mCycleOffset) <= mScrollPosition) {
                    mScrollPosition -= mCycleOffset
                }
            }
            // While a finger is still down the page stays in transition; the end hooks fire only
            // once the touch state is at rest.
            if (mTouchState == TOUCH_STATE_REST) {
                pageEndTransition()
                endPageRunning()
            }
        }
    }

    /**
     * Draws only the pages reported by getVisiblePageRange, from right to left, clipped to the
     * visible window.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val childCount = childCount
        if (childCount > 0) {
            getVisiblePageRange(mTempVisiblePageRange)
            val leftScreen = mTempVisiblePageRange[0]
            val rightScreen = mTempVisiblePageRange[1]
            // -1 in both slots means there are no pages, so nothing is drawn.
            if (leftScreen == -1 && rightScreen == -1) return

            val drawingTime = drawingTime

            canvas.save()
            canvas.clipRect(scrollX, scrollY, scrollX + right - left, scrollY + bottom - top)

            if (rightScreen >= leftScreen) {
                (rightScreen downTo leftScreen).forEach { i ->
                    val v = getChildAt(wrapIndex(i, childCount)) ?: return@forEach
                    // Example with three children: index -1 draws child 2 shifted one cycle to the
                    // left, index 3 draws child 0 shifted one cycle to the right, and indices 0 to
                    // 2 are not shifted.
                    canvas.save()
                    // Pages outside the first cycle are shifted by whole cycle widths
                    canvas.translate(((i - wrapIndex(i, childCount)) / childCount).toFloat() * mCycleOffset, 0f)
                    drawChild(canvas, v, drawingTime)
                    canvas.restore()
                }
            }
            canvas.restore()

            if (mIndicator != null && mIsPageRunning) {
                mIndicator!!.updateScroll(scrollX, measuredWidth)
            }
        } else {
            super.dispatchDraw(canvas)
        }
    }

    protected fun getVisiblePageRange(visiblePages: IntArray) {
        getVisiblePageRange(visiblePages, false)
    }

    /**
     * Fills [range] with the first and last visible page index; in cycle mode the
     * indices may lie outside 0 until childCount.
     */
    protected fun getVisiblePageRange(range: IntArray, touchFlag: Boolean) {
        // touchFlag selects layout left edges instead of View.x, which also includes translationX.
        val childCount = childCount
        if (childCount <= 0) {
            range[0] = -1
            range[1] = -1
            return
        }

        var leftScreen: Int
        var rightScreen: Int
        val screenWidth = measuredWidth

        if (mCycleScroll) {
            // Folds scrollX into the range 0 to mCycleOffset, so the search runs within one cycle.
            var currentScroll = scrollX
            while (currentScroll < 0) {
                currentScroll += mCycleOffset
            }
            while (currentScroll > mCycleOffset) {
                currentScroll -= mCycleOffset
            }
            // Starts at index -1, the last child shifted one cycle left, and lowers leftScreen
            // while the page just before it still reaches past the window's left edge.
            var currentChild = getChildAt(wrapIndex(-1, childCount))
            var adjustedI = (-1 - wrapIndex(-1, childCount)) / childCount
            leftScreen = 0
            val scrollPosition = currentScroll.toFloat()
            while (currentChild.x + currentChild.width + adjustedI * mCycleOffset > scrollPosition) {
                leftScreen--
                val j = leftScreen - 1
                adjustedI = (j - wrapIndex(j, childCount)) / childCount
                currentChild = getChildAt(wrapIndex(j, childCount))
            }

            var leftChild = getChildAt(wrapIndex(leftScreen, childCount))
            var leftEdge = if (touchFlag) leftChild.left.toFloat() else leftChild.x
            // From a non-negative start, skips forward past pages whose right edge is at or before
            // the scroll position.
            while (leftScreen >= 0 && leftScreen < childCount - 1 && leftChild.width + leftEdge <= scrollPosition) {
                leftScreen++
                leftChild = getChildAt(leftScreen)
                leftEdge = if (touchFlag) leftChild.left.toFloat() else leftChild.x
            }

            // The right end starts at the left end (at least 0) and grows while the next page,
            // shifted by its cycle, begins before the window's right edge.
            rightScreen = max(0, leftScreen)
            var nextIndex = rightScreen + 1
            var nextChild = getChildAt(nextIndex % childCount)
            val nextCycle = (nextIndex - wrapIndex(nextIndex, childCount)) / childCount
            var nextEdge = (if (touchFlag) nextChild.left.toFloat() else nextChild.x) + nextCycle * mCycleOffset
            while (nextEdge < currentScroll + screenWidth) {
                rightScreen++
                nextIndex = rightScreen + 1
                nextChild = getChildAt(nextIndex % childCount)
                nextEdge = (if (touchFlag) nextChild.left.toFloat() else nextChild.x) + nextIndex / childCount * mCycleOffset
            }
        } else {
            // Without cycling, the walk starts from the first page in layout order and stops at
            // the first page whose right edge passes scrollX.
            leftScreen = if (DeviceUtils.isRtl()) childCount - 1 else 0
            var leftChild: View? = getChildAt(leftScreen)
            var leftEdge = if (touchFlag) {
                leftChild!!.left
            } else {
                leftChild!!.x.toInt()
            }
            while (if (DeviceUtils.isRtl()) leftScreen > 0 else leftScreen < childCount - 1) {
                if (leftChild!!.width + leftEdge > scrollX) break
                leftScreen += DeviceUtils.rtlStep()
                leftChild = getChildAt(leftScreen)
                leftEdge = if (touchFlag) leftChild!!.left else leftChild!!.x.toInt()
            }
            // The page after the left one, or the left one itself when there is none, seeds the
            // right-edge search.
            var rightChild: View? = getChildAt(DeviceUtils.rtlStep() + leftScreen) ?: leftChild
            var rightEdge = if (touchFlag) rightChild!!.left else rightChild!!.x.toInt()

            rightScreen = leftScreen
            // Extends the range while the following page starts before the window's right edge;
            // the loop stops early when no further child exists.
            while (if (DeviceUtils.isRtl()) rightScreen > 0 else rightScreen < childCount - 1) {
                if (rightEdge >= scrollX + screenWidth) break
                rightScreen += DeviceUtils.rtlStep()
                rightChild = getChildAt(DeviceUtils.rtlStep() + rightScreen) ?: break
                rightEdge = if (touchFlag) rightChild!!.left else rightChild!!.x.toInt()
            }
        }

        // RTL walks start at the last child and go downward, so the pair is swapped to put the
        // lower index first.
        if (DeviceUtils.isRtl()) {
            range[0] = rightScreen
            range[1] = leftScreen
        } else {
            range[0] = leftScreen
            range[1] = rightScreen
        }
    }

    /**
     * Floor modulo that stays non-negative: wrapIndex(-1, 3) = (-1 + 3) % 3 = 2, and wrapIndex(4,
     * 3) = 1. A size of 0 gives 0.
     */
    fun wrapIndex(index: Int, size: Int): Int {
        return if (size == 0) {
            0
        } else {
            (index % size + size) % size
        }
    }

    /**
     * Damped scroll distance used while over-scrolling past the first or last page.
     */
    private fun getScrollOffsetDelta(xPosition: Int): Int {
        // Example: width 1080 and xPosition -200 give xRatio -0.0648, so the result is -70, about
        // 35% of the request. The 0.35 cap only applies once |xPosition| exceeds the width,
        // limiting the step to 378 pixels.
        val containerWidth = measuredWidth.toFloat()
        val xRatio = xPosition * 1.0f / containerWidth * 0.35f
        if (xRatio == 0f) {
            return 0
        }
        val transformed = if (abs(xRatio) > 0.35f) xRatio / abs(xRatio) * 0.35f else xRatio
        return Math.round(transformed * containerWidth)
    }

    /**
     * Starts a drag only when the active pointer has moved horizontally from the last recorded x
     * by more than the touch slop times touchSlopScale, rounded; vertical movement does not count.
     */
    protected fun determineScrollingStart(ev: MotionEvent, touchSlopScale: Float = 1.0f) {
        // Disallow scrolling if we don't have a valid pointer index
        val pointerIndex = ev.findPointerIndex(mActivePointerId)
        if (pointerIndex == -1) return

        val x = ev.getX(pointerIndex)
        ev.getY(pointerIndex)

        if (abs(x - mLastMotionX) > Math.round(touchSlopScale * mTouchSlop)) {
            mTouchState = TOUCH_STATE_SCROLLING
            mTotalMotionX += abs(mLastMotionX - x)
            onPageDragStart()
            beginPageInTransition()
            beginPageRunning()
            mLastMotionX = x
            mLastMotionXRemainder = 0f

            // Keeps ancestors from intercepting the rest of this gesture once horizontal paging
            // has begun.
            requestDisallowInterceptTouchEvent(true)
        }
    }

    protected fun snapToDestination() {
        snapToPage(getClosestPage(mScrollPosition), 600)
    }

    /**
     * Example: width 1080, pages 900 wide at offsets 0 and 990. x = 500 puts the screen centre at
     * 1040, which is 590 from page 0's centre and 400 from page 1's, so page 1 wins.
     */
    private fun getClosestPage(x: Int): Int {
        val childCount: Int = childCount
        val screenCenter = x + measuredWidth / 2

        var minDistanceToScreenCenter = Integer.MAX_VALUE
        var minDistanceToScreenCenterIndex = -1

        (0 until childCount).forEach { i ->
            var view: View = getChildAt(i)
            val halfChildWidth = view.measuredWidth / 2

            val distanceToScreenCenter =
                    abs(screenCenter - (getChildOffset(i) + halfChildWidth))
            // Strict less-than keeps the lower index on ties; with no children the result stays
            // -1.
            if (distanceToScreenCenter < minDistanceToScreenCenter) {
                minDistanceToScreenCenter = distanceToScreenCenter
                minDistanceToScreenCenterIndex = i
            }
        }
        return minDistanceToScreenCenterIndex
    }

    protected fun snapToPageWithVelocity(whichPage: Int, velocity: Int) {
        var total = 0
        if (abs(velocity) < mMinFlingVelocity) {
            // If the velocity is low enough, then treat this more as an automatic
            // page advance, as treat it with maximal speed.
            snapToPage(whichPage, 600)
            return
        }

        val count = childCount
        val whichPage_m: Int
        if (mCycleScroll) {
            whichPage_m = wrapIndex(whichPage, count)
            // Example with three children and target 3: the page index wraps to 0 and total
            // becomes one mCycleOffset, so the scroll keeps going forward to page 0 of the next
            // cycle.
            total += (whichPage - whichPage_m) / count * mCycleOffset
        } else {
            whichPage_m = MathUtils.clamp(whichPage, 0, childCount - 1)
        }

        val halfScreenSize = measuredWidth / 2
        // Measured from the logical mScrollPosition rather than scrollX, so the delta stays
        // correct while scrollX is wrapped or damped.
        val delta = getChildOffset(whichPage_m) + total - mScrollPosition
        val distance = min(1.0f, 1.0f *
                abs(delta) / (2 * halfScreenSize))
        val absVelocity = abs(velocity)
        val snapDistance = halfScreenSize + distanceInfluenceForSnapDuration(distance) * halfScreenSize

        val duration = Math.round(1000 * abs(snapDistance / max(mMaxScrollDuration, absVelocity)))

        snapToPageDuration(whichPage_m, delta, duration * 4)
    }

    private fun distanceInfluenceForSnapDuration(distance: Float): Float {
        // Gives 0 at distance 0.5, a negative value below that and a positive value above it.
        return sin((distance - 0.5f) * 0.4712389167638204f)
    }

    /**
     * 插入器
     */
    class DecelerateInterpolator2 : Interpolator {
        /**
         * Computes (input - 1)^5 + 1: 0 maps to 0, 1 maps to 1 and 0.5 maps to 0.96875, so most of
         * the motion happens early and the end slows down.
         */
        override fun getInterpolation(input: Float): Float {
            val t = input - 1f
            return (t * t * t * t * t) + 1
        }
    }

    /**
     * Open so that subclasses can change how a default page change is animated.
     */
    protected open fun snapToPageDefault(whichPage: Int) {
        snapToPage(whichPage, 600)
    }

    fun snapToPage(whichPage: Int, duration: Int) {
        snapToPageInterpolated(whichPage, duration, null)
    }

    protected fun snapToPageInterpolated(whichPage: Int, duration: Int,
                                         interpolator: TimeInterpolator?) {
        snapToPageAnimated(whichPage, duration, false, interpolator)
    }

    protected fun snapToPageAnimated(whichPage: Int, duration: Int, immediate: Boolean,
                                     interpolator: TimeInterpolator?) {
        // With no children there is nothing to snap to. Otherwise the target resolves as in
        // snapToPageWithVelocity: wrapped with its cycle shift in cycle mode, clamped otherwise.
        val count = childCount
        if (count == 0) {
            return
        }
        val whichPage_m: Int
        var total = 0
        if (mCycleScroll) {
            whichPage_m = wrapIndex(whichPage, count)
            total = (whichPage - whichPage_m) / count * mCycleOffset
        } else {
            whichPage_m = MathUtils.clamp(whichPage, 0, childCount - 1)
        }

        val delta = getChildOffset(whichPage_m) + total - mScrollPosition
        animateToPage(whichPage_m, duration, delta, immediate, interpolator)
    }

    /**
     * Always animates with the default 600 ms; [duration] is not used.
     */
    protected fun snapToPageDuration(whichPage: Int, delta: Int, duration: Int) {
        animateToPage(whichPage, 600, delta, false, null)
    }

    /**
     * Records the clamped target as mNextPage and starts the scroller from the logical position by
     * delta; computeScroll later applies the frames and commits the page.
     */
    protected fun animateToPage(whichPage: Int, duration: Int, delta: Int, immediate: Boolean, interpolator: TimeInterpolator?) {
        var newDuration = duration
        val nextPage = MathUtils.clamp(whichPage, 0, childCount - 1)
        setNextPage(nextPage)

        // For a FolderPagedViewCallback, the folder icon's page is updated at once. Both folder
        // and folderIcon must be non-null here, or the !! throws.
        if (this is FolderPagedViewCallback) {
            val folderIcon = folder!!.folderIcon!!
            folderIcon.mCurrentPage = nextPage
        }
        beginPageRunning()
        awakenScrollBars(newDuration)
        // immediate forces a zero duration. Otherwise a zero duration becomes |delta|
        // milliseconds, so a 300-pixel move takes 300 ms.
        if (immediate) {
            newDuration = 0
        } else if (newDuration == 0) {
            newDuration = abs(delta)
        }

        if (newDuration != 0) {
            beginPageInTransition()
        }

        // A running scroll is stopped without clearing mNextPage, because the new target was just
        // set above.
        if (!mScroller!!.isFinished) {
            abortScroll(false)
        }
        if (interpolator != null) {
            mScroller!!.setInterpolator(interpolator)
        } else {
            mScroller!!.setInterpolator(mDefaultInterpolator)
        }
        mScroller!!.startScroll(mScrollPosition, 0, delta, 0, newDuration)
        // For immediate moves the transition is ended and computeScroll runs at once instead of
        // waiting for the next frame.
        if (immediate) {
            pageEndTransition()
            computeScroll()
        }
        mIsAnimating = true
        invalidate()
        updateIndicator(childCount, getNextPage())
    }

    private fun abortScroll(resetNextPage: Boolean) {
        // With resetNextPage, the pending target is dropped so computeScroll will not commit it
        // later.
        mScroller!!.abortAnimation()
        if (resetNextPage) {
            setNextPage(INVALID_PAGE)
        }
    }

    private fun releaseVelocityTracker() {
        // The tracker is recycled after each gesture; addVelocitySample obtains a new one on the
        // next event.
        mVelocityTracker?.let {
            it.clear()
            it.recycle()
            mVelocityTracker = null
        }
    }

    protected fun setPageSpacing(spacing: Int) {
        mPageSpacing = spacing
        requestLayout()
    }

    fun setRestorePage(restorePage: Int) {
        mRestorePage = restorePage
    }

    open fun getCurrentPage(): Int {
        return mCurrentPage
    }

    open fun setCurrentPage(currentPage: Int) {
        // Jumps without animation: any running scroll stops and its target is dropped, then the
        // page is clamped and scrolled to directly. With no children only the abort happens.
        if (!mScroller!!.isFinished) {
            abortScroll(true)
        }
        if (childCount == 0) {
            return
        }

        mCurrentPage = MathUtils.clamp(currentPage, 0, childCount - 1)
        applyCurrentPageScroll()
        updateIndicator(childCount, getNextPage())
        invalidate()
    }

    /**
     * Returns the page being scrolled to, or the current page when no scroll is pending.
     */
    fun getNextPage(): Int {
        return if (mNextPage == INVALID_PAGE) {
            mCurrentPage
        } else {
            mNextPage
        }
    }

    fun setNextPage(nextPage: Int) {
        mNextPage = nextPage
    }

    private fun addVelocitySample(event: MotionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker!!.addMovement(event)
    }

    protected fun applyCurrentPageScroll() {
        val scrollTo = if (mCurrentPage >= 0 && mCurrentPage < childCount) {
            getChildOffset(mCurrentPage)
        } else {
            0
        }
        scrollTo(scrollTo, 0)
        // Setting the scroller's final x to the page offset before forcing it finished leaves the
        // scroller reporting the page's position.
        mScroller!!.finalX = scrollTo

        stopAnimation(true)
    }

    fun getChildOffset(index: Int): Int {
        // Returns 0 before the first layout and for indices outside the array, so callers with
        // stale indices still get a usable position.
        return if (mPageOffsets != null && index >= 0 && index < mPageOffsets!!.size) {
            mPageOffsets!![index]
        } else {
            0
        }
    }

    fun stopAnimation(resetNextPage: Boolean) {
        mScroller!!.forceFinished(true)
        if (resetNextPage) {
            setNextPage(INVALID_PAGE)
        }
    }

    fun setDefaultInterpolator(interpolator: Interpolator?) {
        // Stored as well as applied, because animateToPage reinstates it whenever a snap passes no
        // interpolator of its own.
        mDefaultInterpolator = interpolator
        mScroller!!.setInterpolator(mDefaultInterpolator)
    }

    protected fun setCycleScrollEnable(enable: Boolean) {
        // onChildViewAdded and onChildViewRemoved recompute the effective flag from this request.
        mCycleScrollEnabled = enable
        mCycleScroll = mCycleScrollEnabled && childCount > 1
    }

    protected open fun onPageSettled() {
        // Reached through endPageRunning when a page run ends; an override decides whether the
        // indicator is still updated.
        updateIndicator(childCount, getNextPage())
    }

    /**
     * 开始页面移动
     */
    protected fun beginPageRunning() {
        // The flag makes onPageScrollStart fire once per run, however many times drags and
        // animations call this.
        if (!mIsPageRunning) {
            mIsPageRunning = true
            onPageScrollStart()
        }
    }

    /**
     * 结束页面移动
     */
    protected fun endPageRunning() {
        // Only ends a run that was started, so onPageSettled fires at most once per run.
        if (mIsPageRunning) {
            mIsPageRunning = false
            onPageSettled()
        }
    }

    protected fun beginPageInTransition() {
        if (!pageInTransition) {
            pageInTransition = true
            onPageTransitionStart()
        }
    }

    protected open fun pageEndTransition() {
        // Clears the transition flag and the overscroll marker once per transition; subclasses may
        // add work.
        if (pageInTransition) {
            pageInTransition = false
            resetOverScroll()
        }
    }

    protected fun resetOverScroll() {
        mWasInOverScroll = false
    }

    protected open fun isOverScrollEnabled(left: Boolean): Boolean {
        // Subclasses return true to pin the start at 0 instead of the damped movement; scrollTo
        // only asks with left set to true.
        return false
    }

    protected fun onPageDragStart() {}

    protected open fun onPageScrollStart() {}

    protected fun onPageEndMoving() {}

    protected fun onPageTransitionStart() {}

    companion object {
        /**
         * INVALID_POINTER and INVALID_PAGE mark that no finger is tracked and that no target page
         * is pending.
         */
        const val INVALID_POINTER = -1
        private const val TAG = "CM.PagedView"
        internal const val INVALID_PAGE = -1
        const val TOUCH_STATE_REST = 0
        const val TOUCH_STATE_SCROLLING = 1
    }
}
