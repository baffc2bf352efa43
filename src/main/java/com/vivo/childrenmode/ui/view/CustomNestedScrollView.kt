/*
 * NestedScrollView whose scrolling can be switched off through canScroll and which calls a
 * listener 100 ms after each finger lift.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class CustomNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NestedScrollView(context, attrs, defStyleAttr) {
    
    private var scrollStopListener: OnScrollStopListener? = null
    
    var canScroll: Boolean = true
        set(value) {
            field = value
            // Keeps nested scrolling in step with the flag, so parents stop getting scroll from
            // this view while it is locked.
            isNestedScrollingEnabled = value
        }
    
    interface OnScrollStopListener {
        fun onScrollStop()
    }
    
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                // Posted before the canScroll check, so the callback fires even while scrolling is
                // disabled.
                postDelayed({
                    scrollStopListener?.onScrollStop()
                }, 100)
            }
        }
        return if (canScroll) super.onTouchEvent(ev) else false
    }
    
    override fun canScrollVertically(direction: Int): Boolean {
        // Ignores direction, so while canScroll is true it reports scrollable both ways, even at
        // either end.
        return canScroll
    }

    fun setOnScrollStopListener(listener: OnScrollStopListener?) {
        scrollStopListener = listener
    }
}
