/*
 * Widens the touch area of a SeekBar. The layout claims every touch on itself and its children,
 * then replays each event on the SeekBar given to setSeekBar, and falls back to FrameLayout
 * handling when none is set.
 */
package com.vivo.childrenmode.ui.view.media

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.SeekBar
import com.vivo.childrenmode.util.LogUtil2

class VideoPlaySeekBarLayout : FrameLayout {
    private var seekBar: SeekBar? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    fun setSeekBar(seekBar: SeekBar?) {
        this.seekBar = seekBar
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        LogUtil2.d(TAG, " onInterceptTouchEvent action: "+ event.action)
        // Returning true for every action keeps touches from child views, so each event, DOWN
        // included, reaches onTouchEvent below.
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        LogUtil2.d(TAG, " onTouchEvent action: "+ event.action)
        return if (seekBar != null) {
            seekBar!!.onTouchEvent(event)
        } else super.onTouchEvent(event)

    }

    companion object {
        private val TAG = VideoPlaySeekBarLayout::class.java.simpleName
    }
}
