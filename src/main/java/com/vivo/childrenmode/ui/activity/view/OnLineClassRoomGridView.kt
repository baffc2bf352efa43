/*
 * A grid meant to sit inside a scrolling parent. It measures itself tall enough to show every row
 * and swallows drag moves, so it never scrolls on its own while taps still reach it.
 */
package com.vivo.childrenmode.ui.activity.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.GridView

class OnLineClassRoomGridView : GridView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * GridView不可滑动
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With AT_MOST and a huge limit, the grid lays out all rows and reports their full height.
        // The shr 2 keeps the size inside the 30 bits a MeasureSpec leaves for size once the two
        // mode bits are used.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //不让GridView滑动
        if (ev.action == MotionEvent.ACTION_MOVE) {
            // Returning true here consumes every ACTION_MOVE without passing it to the grid. DOWN
            // and UP still go through, so item clicks keep working.
            return true
        }
        return super.dispatchTouchEvent(ev)
    }
}
