/*
 * ViewPager that logs exceptions from its touch handling instead of throwing, and decides for
 * itself when to take over a move gesture. Down events go to ViewPager only to seed its drag state
 * and are never intercepted. Moves are judged by shouldIntercept against the previous event's
 * coordinates, which each handled event updates. setEpisNum sets the vertical band from rangeStart
 * to rangeEnd, inside which horizontal moves defer to mNeedIntercept.
 */
package com.vivo.childrenmode.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2
import kotlin.math.abs

class CustomViewPager @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet? = null) : ViewPager(mContext, attrs) {

    /**
     * Caller's choice for vertical-dominant moves and for horizontal moves inside the band.
     */
    var mNeedIntercept = false

    companion object

    private var lastX = 0
    private var lastY = 0
    /**
     * Never reassigned, so the band always starts at y 0.
     */
    private var rangeStart = 0
    private var rangeEnd = 0

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercept = false
        try {
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    intercept = false
                    // let ViewPager initialise its drag state from the down event
                    super.onInterceptTouchEvent(ev)
                }

                MotionEvent.ACTION_MOVE -> intercept = shouldIntercept(ev)

                MotionEvent.ACTION_UP -> intercept = false

            }

            // Recorded after the decision, so the next move compares against this event.
            lastX = ev.x.toInt()
            lastY = ev.y.toInt()
        } catch (e: Exception) {
            LogUtil2.error("CustomViewPager", "dispatchTouchEvent e $e")
        }
        return intercept
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = false

        try {
            result = super.onTouchEvent(event)
        } catch (e: Exception) {
            LogUtil2.error("CustomViewPager", "onTouchEvent e $e")
        }

        return result
    }

    private fun shouldIntercept(event: MotionEvent): Boolean {
        // Example with rangeEnd 150: a move from (100,40) to (130,45) is horizontal and inside
        // 0..150, so mNeedIntercept decides; the same move at y 200 returns true.
        // Vertical-dominant moves and ties return mNeedIntercept.
        if (abs(event.x - lastX) > abs(event.y - lastY)) {
            return if (event.y in rangeStart.toFloat()..rangeEnd.toFloat()) {
                mNeedIntercept
            } else {
                true
            }
        }
        return mNeedIntercept
    }


    /**
     * With more than 80 episodes, horizontal moves inside the top 59dp band are
     * only intercepted when [mNeedIntercept] is set.
     */
    fun setEpisNum(episNum: Int) {
        // With 80 or fewer, rangeEnd 0 leaves a band of y exactly 0, so almost every horizontal
        // move is intercepted.
        rangeEnd = if (episNum > 80) {
            DeviceUtils.dp2px(mContext, 59F)
        } else {
            0
        }
    }
}
