/*
 * ImageView that drops to 0.7 alpha on touch down and returns to 1.0 on up or cancel, set up from
 * init for every constructor overload.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class CustomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    companion object {}
    
    init {
        setupTouchFeedback()
    }
    
    protected fun setupTouchFeedback() {
        setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_DOWN -> alpha = 0.7f
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> alpha = 1.0f
            }
            // False keeps the touch unconsumed, so clicks still reach the view.
            false
        }
    }
}
