/*
 * A relative layout that can block touches to its children. While mChildClickable is false,
 * onInterceptTouchEvent returns true, so every gesture goes to this layout's own onTouchEvent and
 * no child sees it.
 */
package com.vivo.childrenmode.ui.activity.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class RoleDialogView : RelativeLayout {
    var mChildClickable: Boolean = true

    constructor(context: Context?): super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return !mChildClickable
    }

    fun setChildClickable(canClick: Boolean) {
        mChildClickable = canClick
    }
}
