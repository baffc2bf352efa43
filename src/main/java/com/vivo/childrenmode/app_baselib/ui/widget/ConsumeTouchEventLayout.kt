/*
 * A ConstraintLayout whose own onTouchEvent always returns true, so touches its children leave
 * unhandled stop here instead of reaching views beneath it.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class ConsumeTouchEventLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}
