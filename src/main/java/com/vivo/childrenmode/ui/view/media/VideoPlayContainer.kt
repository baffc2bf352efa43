/*
 * A FrameLayout for the video play screen that adds no behaviour of its own, since its
 * constructors and touch handling pass straight through to FrameLayout.
 */
package com.vivo.childrenmode.ui.view.media

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class VideoPlayContainer : FrameLayout {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * Returns whatever FrameLayout decides for the event.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    companion object {
        private val TAG = VideoPlayContainer::class.java.simpleName
    }
}
