package com.vivo.childrenmode.common.util

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View

/**
 * Press feedback of a PIN key: the pressed circle while a finger is on the key, the normal circle
 * otherwise. It leaves the touch to the key (returns false), so the click still fires.
 */
class PinKeyTouchListener(private val normal: Drawable, private val pressed: Drawable, view: View) :
    View.OnTouchListener {

    init {
        view.background = normal
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.background = pressed
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.background = normal
        }
        return false
    }
}
