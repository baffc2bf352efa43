/*
 * Button that dims to 0.7 alpha while pressed and returns to full opacity on release or cancel;
 * every constructor installs the same touch listener.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.widget.Button

class CustomButton : Button {

    companion object {}
    
    constructor(context: Context) : super(context) {
        setupTouchFeedback()
    }
    
    constructor(context: Context, attrs: android.util.AttributeSet?) : super(context, attrs) {
        setupTouchFeedback()
    }
    
    constructor(context: Context, attrs: android.util.AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupTouchFeedback()
    }
    
    protected fun setupTouchFeedback() {
        setOnTouchListener { _, event ->
            when (event.action) {
                android.view.MotionEvent.ACTION_DOWN -> alpha = 0.7f
                android.view.MotionEvent.ACTION_UP, android.view.MotionEvent.ACTION_CANCEL -> alpha = 1.0f
            }
            // Returning false leaves the event unconsumed, so normal press and click handling
            // still runs after the alpha change.
            false
        }
    }
}
