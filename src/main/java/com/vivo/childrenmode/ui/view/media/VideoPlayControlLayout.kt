/*
 * Every touch goes first to the gesture detector and then, unless locked, to the light/volume and
 * progress views. The three showing flags mirror the bars' visibility. The hideBars runnable is
 * the one timer: showBars and seek-bar tracking cancel and repost it, and detaching drops it. The
 * locked flag gates gestures, double taps and drags.
 */
package com.vivo.childrenmode.ui.view.media

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.ui.activity.VideoPlayActivity
import com.vivo.childrenmode.ui.view.BackClickListener
import com.vivo.childrenmode.ui.view.VideoLightVolumeView
import com.vivo.childrenmode.ui.view.VideoProgressView
import com.vivo.childrenmode.util.TimeUtils
import kotlinx.android.synthetic.main.layout_video_play_control.view.*

/**
 * The controls over the player (VideoPlayActivity): the top bar (back, title), the centre
 * play/pause button, the bottom bar (time, seek bar, full screen) and in landscape the lock, which
 * keeps every other control and gesture away while it is on. A tap shows or hides the bars, a
 * double tap plays or pauses; drags go to the progress view (sideways: seek) and the light and
 * volume view (up and down). Bars hide themselves 3 s after they show.
 */
class VideoPlayControlLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // The activity sets these three; while one is null, the clicks and drags meant for it are
    // dropped.
    var videoPlayView: VideoPlayView? = null
    var progressView: VideoProgressView? = null
    var lightVolumeView: VideoLightVolumeView? = null
    var centerLayoutShowing = true
        private set
    var topLayoutShowing = true
        private set
    var bottomLayoutShowing = true
        private set
    private var locked = false
    // One shared instance, so removeCallbacks can cancel the pending hide before a new one is
    // posted.
    private val hideBars = Runnable { showBars(false) }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        // Confirmed single taps come only once a double tap is ruled out, so a double tap never
        // also toggles the bars.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (locked) {
                // While locked, a tap only brings the lock button back or hides it, leaving the
                // user a way to unlock.
                setLockScreenVisibility(!isLockScreenShowing())
            } else {
                // The top bar's flag stands for all bars, as showBars always sets them together.
                showBars(!topLayoutShowing)
            }
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!locked) {
                videoPlayView?.togglePlayPause()
            }
            return true
        }
    })

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_play_control, this)
        mControlBack.setOnClickListener(BackClickListener(context))
        mCenterPlay.setOnClickListener { videoPlayView?.togglePlayPause() }
        mFullScreen.setOnClickListener { (context as VideoPlayActivity).enterLandscape() }
        // Locking hides every bar, the lock button included; e.g. locked becomes true,
        // showBars(false) hides the button, and the next tap shows it again.
        mLockScreen.setOnClickListener {
            locked = !locked
            mLockScreen.isSelected = locked
            showBars(!locked)
        }
        mControlSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // No auto-hide while the thumb is dragged; it is restarted, 3 s long, when
                // tracking stops.
                removeCallbacks(hideBars)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoPlayView?.seekTo(seekBar.progress)
                postDelayed(hideBars, HIDE_DELAY)
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector gets events even when locked, so taps still reach the lock button.
        gestureDetector.onTouchEvent(event)
        if (!locked) {
            lightVolumeView?.handleTouchEvent(event)
            progressView?.handleTouch(event)
        }
        // Always true, so the rest of each gesture keeps coming here.
        return true
    }

    private fun showBars(show: Boolean) {
        // Cancelling first means each new show restarts the 3 s count instead of adding a second
        // hide.
        removeCallbacks(hideBars)
        mTopBar.visibility = if (show) View.VISIBLE else View.GONE
        topLayoutShowing = show
        if (show) showCenterLayout() else hideCenterLayout()
        mBottomBar.visibility = if (show) View.VISIBLE else View.GONE
        bottomLayoutShowing = show
        // The lock button only appears with the bars, and only in landscape.
        setLockScreenVisibility(show && DeviceUtils.isLandscape(context))
        if (show) {
            postDelayed(hideBars, HIDE_DELAY)
        }
    }

    fun showCenterLayout() {
        mCenterPlay.visibility = View.VISIBLE
        centerLayoutShowing = true
    }

    fun hideCenterLayout() {
        mCenterPlay.visibility = View.GONE
        centerLayoutShowing = false
    }

    fun hideBottomLayout() {
        mBottomBar.visibility = View.GONE
        bottomLayoutShowing = false
    }

    /** The top bar goes back to hidden, as the bars are after their time is up. */
    fun resetTopBar() {
        mTopBar.visibility = View.GONE
        topLayoutShowing = false
    }

    fun setLockScreenVisibility(visible: Boolean) {
        mLockScreen.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isLockScreenShowing(): Boolean = mLockScreen.visibility == View.VISIBLE

    /** The centre button offers pause while playing, play otherwise. */
    fun updatePlayState(playing: Boolean) {
        mCenterPlay.setText(if (playing) R.string.video_pause else R.string.video_play)
    }

    fun updateProgress(position: Int, duration: Int) {
        // The text divides by 1000, e.g. 65000 and 120000 give formatTime(65) and formatTime(120),
        // while the seek bar keeps the raw values, so seekTo receives the same unit.
        mControlTime.text = context.getString(R.string.video_play_time, TimeUtils.formatTime(position / 1000),
                TimeUtils.formatTime(duration / 1000))
        mControlSeekBar.max = duration
        mControlSeekBar.progress = position
    }

    fun setTitle(title: String?) {
        mControlTitle.text = title
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending hide so it cannot run after the view has left the window.
        removeCallbacks(hideBars)
    }

    companion object {
        private const val HIDE_DELAY = 3000L
    }
}
