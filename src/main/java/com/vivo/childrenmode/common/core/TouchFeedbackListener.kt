package com.vivo.childrenmode.common.core

import android.view.MotionEvent
import android.view.View

/**
 * Press feedback of a key: [colorPress] as its background while a finger is on it, [uncolorPress]
 * otherwise. It leaves the touch to the key (returns false), so the click still fires.
 */
class TouchFeedbackListener(private val colorPress: Int, private val uncolorPress: Int, view: View) :
    View.OnTouchListener {

    init {
        view.setBackgroundColor(uncolorPress)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.setBackgroundColor(colorPress)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.setBackgroundColor(uncolorPress)
        }
        return false
    }
}
