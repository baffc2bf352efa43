/*
 * Makes a NestedScrollView take over a touch stream only when the movement is more vertical than
 * horizontal, leaving sideways drags to its children.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class RecycleScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NestedScrollView(context, attrs, defStyleAttr) {
    private var lastX = 0f
    private var lastY = 0f
    val TAG = "RecycleScrollView"

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val x = ev!!.x
        val y = ev.y

        when (ev.action and MotionEvent.ACTION_MASK) {
            // super still sees the down, but its result is ignored and false is returned below.
            MotionEvent.ACTION_DOWN -> super.onInterceptTouchEvent(ev)
            MotionEvent.ACTION_MOVE -> {
                val dx = x - lastX
                val dy = y - lastY

                // 纵向滑动时拦截
                return Math.abs(dy) > Math.abs(dx)
            }
            MotionEvent.ACTION_UP -> {

            }
        }
        lastX = x
        lastY = y
        return false
    }

}
