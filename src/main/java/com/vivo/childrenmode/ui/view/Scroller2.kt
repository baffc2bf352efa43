package com.vivo.childrenmode.ui.view

import android.animation.TimeInterpolator
import android.content.Context
import android.view.animation.AnimationUtils

/**
 * A scroll animation over time, like android.widget.Scroller, whose interpolator can be changed
 * between scrolls (PagedView swaps its snap curve per scroll). Call [computeScrollOffset] on
 * each frame, then read [currX] / [currY].
 */
class Scroller2(context: Context?) {

    private var interpolator: TimeInterpolator? = null

    var startX = 0
        private set
    var startY = 0
        private set
    var currX = 0
        private set
    var currY = 0
        private set

    /**
     * Where the scroll ends. Setting it puts the scroller at rest there: start, current and final
     * x all become [value], so a later touch sees no distance left to scroll.
     */
    var finalX: Int
        get() = endX
        set(value) {
            endX = value
            startX = value
            currX = value
            deltaX = 0
        }

    var finalY = 0
        private set

    private var endX = 0

    var isFinished = true
        private set

    private var deltaX = 0
    private var deltaY = 0
    private var startTime = 0L
    private var duration = 0

    /** A null interpolator runs the scroll linearly. */
    fun setInterpolator(interpolator: TimeInterpolator?) {
        this.interpolator = interpolator
    }

    /** Starts scrolling by ([dx], [dy]) from ([startX], [startY]) over [duration] milliseconds. */
    fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        isFinished = false
        this.duration = duration
        startTime = AnimationUtils.currentAnimationTimeMillis()
        this.startX = startX
        this.startY = startY
        currX = startX
        currY = startY
        deltaX = dx
        deltaY = dy
        endX = startX + dx
        finalY = startY + dy
    }

    /**
     * Moves the current position to where the scroll is now. Returns false once the scroll has
     * ended (the position is then the final one).
     */
    fun computeScrollOffset(): Boolean {
        if (isFinished) return false
        val elapsed = (AnimationUtils.currentAnimationTimeMillis() - startTime).toInt()
        if (elapsed < duration) {
            var t = elapsed.toFloat() / duration
            interpolator?.let { t = it.getInterpolation(t) }
            currX = startX + Math.round(t * deltaX)
            currY = startY + Math.round(t * deltaY)
        } else {
            currX = endX
            currY = finalY
            isFinished = true
        }
        return true
    }

    /** Stops where the scroll is now. */
    fun forceFinished(finished: Boolean) {
        isFinished = finished
    }

    /** Stops and jumps to the end of the scroll. */
    fun abortAnimation() {
        currX = endX
        currY = finalY
        isFinished = true
    }
}
