/*
 * Turns a horizontal swipe into a video seek and shows a time/seek-bar overlay while the finger
 * moves. The host passes each touch event to handleTouch. A drag starts only after the finger
 * moves far enough sideways, and then every move event seeks through scrollToProgress. When the
 * finger lifts, delayed messages on the shared handler hide the overlay and the player controls
 * again. The four public view references must be set, setVideoLVSize called and the Context must
 * be a VideoPlayActivity before touches arrive, because the code dereferences them with !! and
 * casts the context.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.ui.activity.VideoPlayActivity
import com.vivo.childrenmode.ui.view.media.VideoPlayControlLayout
import com.vivo.childrenmode.ui.view.media.VideoPlayView
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.childrenmode.util.TimeUtils
import kotlin.math.max
import kotlin.math.min

class VideoProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var videoPlayView: VideoPlayView? = null
    var mVideoPlayGuideView: VideoPlayGuideView? = null
    var videoPlayControlLayout: VideoPlayControlLayout? = null
    var videoLightVolumeView: VideoLightVolumeView? = null
    /**
     * Used as the divisor that turns finger travel into milliseconds, so it must be set through
     * setVideoLVSize before a drag.
     */
    private var videoLVWidth: Int = 0
    private var videoLVHeight: Int = 0
    private var touchStartX: Float = 0.toFloat()
    private var touchStartY: Float = 0.toFloat()
    /**
     * Playback position captured when the drag begins; each move seeks relative to it, not to the
     * live position.
     */
    private var seekStartPosition: Int = 0
    /**
     * -1 means nothing has been sought yet in this gesture; it is reset on ACTION_DOWN so the
     * first drag step always seeks.
     */
    private var lastProgress = -1
    /**
     * 滑动的阈值，需要区分是按键滑动还是拖动进度
     */
    private val THRESHOLD = 80
    /**
     * 拖动进度的速度倍数
     */
    private var speedRatio = 3
    /**
     * Stays true from the moment the threshold is passed until the next ACTION_DOWN, so later
     * vertical movement cannot end the drag.
     */
    private var isDragging: Boolean = false
    /**
     * Remembers whether the center controls were visible when the drag began, so ACTION_UP can
     * bring them back.
     */
    private var centerLayoutShowing: Boolean = false

    /**
     * Message codes: 1 hides this overlay, 2 the center controls, 3 the bottom controls, 4 resets
     * the top bar, 5 hides the lock button, 6 hides the light/volume view.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> hide()

                2 -> videoPlayControlLayout!!.hideCenterLayout()

                3 -> videoPlayControlLayout!!.hideBottomLayout()

                4 -> videoPlayControlLayout!!.resetTopBar()

                5 -> videoPlayControlLayout!!.setLockScreenVisibility(
                    false
                )

                6 -> videoLightVolumeView!!.visibility =
                    View.GONE
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_progress, this)
    }

    private fun showProgress(position: Int, duration: Int) {
        visibility = View.VISIBLE
        updateProgress(position, duration)
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        // Positions are in milliseconds, so the seek bar range is the full duration in ms.
        seekBar.max = duration
    }

    /**
     * 更新左右播放时间和进度条位置
     *
     * @param position
     * @param duration
     */
    fun updateProgress(position: Int, duration: Int) {
        val time = findViewById<TextView>(R.id.play_time)
        // Milliseconds are divided down to whole seconds for display, e.g. 125400 ms becomes 125.
        time.text = TimeUtils.formatTime(position / 1000)
        val total_time = findViewById<TextView>(R.id.total_time)
        total_time.text = TimeUtils.formatTime(duration / 1000)
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        seekBar.progress = position
    }

    /**
     * 滑动过程设置播放进度
     *
     * @param deltaX
     * @param duration
     */
    private fun scrollToProgress(deltaX: Int, duration: Int) {
        hideGuide()
        //进度滚动幅度不许超过两边
        var progress = max(0, min(duration, seekStartPosition + deltaX))
        if (lastProgress == progress) {//进度未变化不处理
            return
        }
        lastProgress = progress
        //更新进度:时间和进度条
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        seekBar.progress = progress
        this.showProgress(progress, duration)
        // When offline, seeking to or past the buffered position cannot play, so the activity
        // shows its error.
        if (!NetWorkUtils.isNetworkAvailable(context.applicationContext) && progress >= (context as VideoPlayActivity).getBufferPosition()) {
            (context as VideoPlayActivity).showPlayError()
        }
        // Reaching the very end while the last episode plays restarts that episode instead of
        // seeking to its end.
        if ((context as VideoPlayActivity).isLastEpisode() && progress == duration) {
            LogUtil2.debug(
                "VideoProgressView",
                "scroll the VideoProgressView to the end position when the last epi is playing , so play this epi from the start "
            )
            videoPlayControlLayout!!.updatePlayState(false)
            (context as VideoPlayActivity).playCurrentEpisode()
        } else {
            //滚动到指定进度
            videoPlayView!!.seekTo(progress)
        }
    }

    /**
     * 发现手势引导的时候点击了一下或者在屏幕上滑动，手势引导就要消失
     */
    private fun hideGuide() {
        if (mVideoPlayGuideView!!.visibility == View.VISIBLE) {
            mVideoPlayGuideView!!.visibility = View.GONE
        }
    }

    /**
     * 隐藏
     */
    private fun hide() {
        visibility = View.GONE
    }

    /**
     * 处理手势滑动
     */
    fun handleTouch(event: MotionEvent?): Boolean {
        val x = event!!.x
        val y = event.y
        //获取当前进度
        val currentPosition = videoPlayView!!.getCurrentPosition()
        //总时长
        val duration = videoPlayView!!.getDuration()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                /*down事件，清空消息队列，阻止提示框消失*/
                handler.removeCallbacksAndMessages(null)
                touchStartX = x
                touchStartY = y
                isDragging = false
                lastProgress = -1
            }

            MotionEvent.ACTION_MOVE -> {
                val moveX = x - touchStartX
                val moveY = y - touchStartY
                if (!isDragging) {
                    // The vertical check comes first, so a gesture whose vertical travel exceeds
                    // the threshold never starts a seek drag while that stays true.
                    if (Math.abs(moveY) > THRESHOLD) {//判断Y轴的滑动
                        LogUtil2.debug("VideoProgressView", "Y move more than THRESHOLD")
                    } else if (Math.abs(moveX) > THRESHOLD) {//X轴的滑动大于阈值时开始拖动进度
                        seekStartPosition = currentPosition
                        isDragging = true
                        this.showProgress(currentPosition, duration)
                        centerLayoutShowing = videoPlayControlLayout!!.centerLayoutShowing
                        if (centerLayoutShowing) {//正在显示中心控制栏，隐藏中心控制栏
                            videoPlayControlLayout!!.hideCenterLayout()
                        }
                    }
                }
                if (isDragging) {//正在拖动进度
                    // Offset = duration × moveX × speedRatio / width; with 600000 ms, 100 px,
                    // ratio 3 and width 1000 the offset is 180000 ms.
                    scrollToProgress(((duration * moveX * speedRatio / videoLVWidth).toInt()), duration)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    //发送隐藏进度条的消息
                    handler.sendEmptyMessageDelayed(1, 0)
                    // A drag resumes paused playback, and if the top bar or the lock button is up,
                    // each is scheduled to be reset or hidden after 3 s.
                    if (videoPlayView!!.getPlayStatus() == VideoPlayView.PlayStaus.PLAY_PAUSE) {//如果视频处于暂停状态则恢复播放
                        videoPlayView!!.togglePlayPause()
                        if (videoPlayControlLayout!!.topLayoutShowing) {
                            handler.sendEmptyMessageDelayed(
                                4,
                                3000L
                            )
                        }
                        if (videoPlayControlLayout!!.isLockScreenShowing()) {
                            handler.sendEmptyMessageDelayed(
                                5,
                                3000L
                            )
                        }
                    }
                    // Shows again the center controls that the drag hid, then hides them after 3
                    // s, along with the bottom bar if it is showing.
                    if (centerLayoutShowing) {//显示中心布局控制栏
                        videoPlayControlLayout!!.showCenterLayout()
                        handler.sendEmptyMessageDelayed(
                            2,
                            3000L
                        )
                        if (videoPlayControlLayout!!.bottomLayoutShowing) {//底部布局控制栏显示中则延时隐藏
                            handler.sendEmptyMessageDelayed(
                                3,
                                3000L
                            )
                        }
                    }
                }
                // Runs at the end of every gesture, drag or not, and hides the light/volume view 3
                // s later.
                if (videoLightVolumeView!!.isShown) {
                    handler.sendEmptyMessageDelayed(
                        6,
                        3000L
                    )
                }
            }
        }
        // The return value is whatever the ConstraintLayout's own touch handling gives for this
        // event.
        return super.onTouchEvent(event)
    }

    /**
     * Only the width feeds the drag formula; the height is stored but not read elsewhere in this
     * class.
     */
    fun setVideoLVSize(width: Int, height: Int) {
        this.videoLVWidth = width
        this.videoLVHeight = height
        LogUtil2.debug("VideoProgressView", "getVideoLVWidth $videoLVWidth")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops pending messages so that none of them changes views after the view has left the
        // window.
        handler.removeCallbacksAndMessages(null)
    }

    companion object
}
