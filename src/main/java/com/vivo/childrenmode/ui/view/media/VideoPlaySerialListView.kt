/*
 * Tracks scrolling in an episode list and maps it to 20-episode pages. setOnScrollPosListener
 * installs both a touch listener and a scroll listener, which share the userTouch and forward
 * flags. Touches set the direction and touch scrolls set userTouch. While userTouch is set, each
 * scroll reports the page of the leading visible item and feeds VideoPlayActivity.
 * smoothScrollToPositionFromTop only updates the direction.
 */
package com.vivo.childrenmode.ui.view.media

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.ListView
import com.vivo.childrenmode.ui.activity.VideoPlayActivity

class VideoPlaySerialListView : ListView {

    private var userTouch: Boolean = false
    private var currentPlaypos: Int = 0
    private var forward: Boolean = false

    private val scrollListener = ScrollListener()
    private var scrollPosListener: ScrollPosListener? = null
    private val touchListener = TouchListener()

    constructor(context: Context?) : super(context) {
        userTouch = false
        currentPlaypos = 0
        forward = true
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        userTouch = false
        currentPlaypos = 0
        forward = true
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        userTouch = false
        currentPlaypos = 0
        forward = true
    }

    fun isUserTouch(): Boolean {
        return userTouch
    }

    override fun smoothScrollToPositionFromTop(position: Int, offset: Int) {
        setCurrentPlaypos(position)
        // Scrolls to the item after position; setCurrentPlaypos runs first so forward reflects
        // this jump.
        super.smoothScrollToPositionFromTop(position + 1, offset)
    }

    protected override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    fun setOnScrollPosListener(listener: ScrollPosListener?) {
        scrollPosListener = listener
        setOnTouchListener(touchListener)
        setOnScrollListener(scrollListener)
    }

    // Maps an item position to its page of 20 episodes, -1 when no page change is needed
    private fun computePosition(firstVisibleItem: Int, forward: Boolean): Int {
        // Going forward, item 45 gives page 2 and item 40 gives -1. Going backward, item 40 gives
        // page 1, item 45 gives 2 and item 0 gives 0.
        val offset = firstVisibleItem % 20
        if (forward && offset == 0)
            return -1
        var page = firstVisibleItem / 20
        if (offset == 0 && !forward) {
            page--
            if (page < 0)
                return 0
        }
        return page
    }

    fun setUserTouch(touch: Boolean) {
        userTouch = touch
    }

    fun setCurrentPlaypos(pos: Int) {
        // For example, moving from 10 to 5 makes forward false, while an equal position keeps it
        // true.
        forward = pos >= currentPlaypos
        currentPlaypos = pos
    }

    interface ScrollPosListener {

        fun onScrollPos(position: Int)
    }

    private inner class ScrollListener : AbsListView.OnScrollListener {

        private var firstScroll = true

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            // A fling leaves userTouch unchanged, so a fling after a drag still counts as user
            // scrolling until the list goes idle.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                userTouch = true
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Going idle also reports play statistics; context must be a VideoPlayActivity or
                // the cast throws.
                userTouch = false
                (context as VideoPlayActivity).reportPlayStatistics()
            }
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (isUserTouch() && scrollPosListener != null) {
                val last = firstVisibleItem + visibleItemCount - 1;
                // The page is taken from the edge the list moves toward: the last visible item
                // going forward, the first going backward.
                var visibleItem: Int = if (forward) last else firstVisibleItem
                (context as VideoPlayActivity).setVisibleEpisodeCount(last)
                val pos = computePosition(visibleItem, forward)
                if (pos != -1) {
                    scrollPosListener!!.onScrollPos(pos)
                }
                // firstScroll is never reset, so this report happens once per list view.
                if (firstScroll) {
                    (context as VideoPlayActivity).reportPlayStatistics()
                    firstScroll = false
                }
            }
        }
    }

    private inner class TouchListener : OnTouchListener {

        private var lastY = 0f

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> lastY = event.y
                // lastY is set only on ACTION_DOWN, so direction compares against the down point,
                // and an upward move means forward; returning false leaves the event to the
                // ListView.
                MotionEvent.ACTION_MOVE -> forward = !(event.y > lastY)
            }
            return false
        }
    }

    companion object {
        private val TAG = VideoPlaySerialListView::class.java.getSimpleName()
    }
}
