/*
 * Wraps a player in a SurfaceView so callers drive video playback through one object that tracks
 * its own play state. Construction registers a surface callback; when the surface is first created
 * the player is built, bound to that surface and put in PLAY_INIT. Callers then set a path, which
 * prepares the player, and the prepared callback moves the state to PLAY_PREAPARE so that
 * startPlay, seekAndStart or togglePlayPause can start it. The stored playStatus gates most
 * control calls and is reported to the optional PlayStatusListener, while completion, error and
 * buffering callbacks are translated into the same enum. release drops the player; a later
 * surfaceCreated builds a new one.
 */
package com.vivo.childrenmode.ui.view.media

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.base.MediaPlayer
import com.vivo.childrenmode.common.analytics.EventLogger
import com.vivo.childrenmode.common.media.MediaPlayerImpl
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.ThreadUtils

class VideoPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle) {
    /**
     * Null until the surface is first created and again after release; most public methods return
     * early, or return 0 or false, while it is null.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var playStatusListener: PlayStatusListener? = null
    private var bufferUpdateListener: BufferUpdateListener? = null
    /**
     * Stored state is only ever NONE, INIT, PREAPARE, START or PAUSE; the other enum values are
     * only sent to the listener, so after completion or an error this still reads PLAY_START or
     * PLAY_PAUSE.
     */
    private var playStatus = PlayStaus.PLAY_NONE
    /**
     * Keeps the last error code that matched one of the four handled codes; it stays -1 until such
     * an error arrives.
     */
    var errorId = -1
        private set
    private val enabled = true
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Recorded only after setDataSource and prepare both return without throwing; it is appended
     * to the logged error event.
     */
    private var playPath: String? = null
    private var adjustLView: View? = null

    /**
     * Declaration order matters because isBeforeStart compares ordinals, so adding a value before
     * PLAY_START changes which states count as before start.
     */
    enum class PlayStaus {
        PLAY_NONE,
        PLAY_INIT,  //初始化
        PLAY_SURFACE_CREATE,//surface创建
        PLAY_PREAPARE,  //prepare
        PLAY_START,
        PLAY_PAUSE,
        PLAY_STOP,
        PLAY_COMPLETE,
        PLAY_SEEK_COMPLETE,
        PLAY_ERROR,
        PLAY_BUFFER_START,
        PLAY_BUFFER_END,
        SURFACE_DESTROYED
    }

    fun getPlayStatus(): PlayStaus {
        return playStatus
    }

    fun setAdjustLView(view: View?) {
        adjustLView = view
    }

    fun setPlayStatusListener(playStatusListener: PlayStatusListener?) {
        this.playStatusListener = playStatusListener
    }

    fun setMediaBufferUpdateListener(bufferUpdateListener: BufferUpdateListener?) {
        this.bufferUpdateListener = bufferUpdateListener
    }

    /**
     * The value sent may differ from the stored playStatus; nothing happens when no listener is
     * set.
     */
    private fun notifyPlayStatus(playStaus: PlayStaus) {
        if (playStatusListener != null) {
            playStatusListener!!.onPlayStatusChanged(playStaus)
        }
    }

    /**
     * State becomes PLAY_INIT and is announced before reset runs. The stop call is posted to run
     * later and checks mediaPlayer again, because release may have set it to null in the meantime.
     * If reset throws, the exception is logged and the state is already PLAY_INIT.
     */
    fun resetVideoPlay() {
        try {
            LogUtil2.d(TAG, " resetVideoPlay ")
            if (mediaPlayer == null) {
                return
            }
            playStatus = PlayStaus.PLAY_INIT
            notifyPlayStatus(playStatus)
            mediaPlayer!!.reset()
            ThreadUtils.post(Runnable {
                if (mediaPlayer != null) {
                    mediaPlayer!!.stop()
                }
            })
            LogUtil2.d(TAG, " resetVideoPlay: ")
        } catch (e: IllegalStateException) {
            LogUtil2.e(TAG, " IllegalStateException e $e")
        }
    }

    private fun initSurfaceCallback() {
        // On devices flagged as special, landscape margins are applied 20 ms after construction
        // through a Handler tied to the constructing thread's looper.
        if (DeviceUtils.isSpecialDevice(context)) {
            Handler().postDelayed(Runnable { this.adjustLandscapeMargins() }, 20)
        }
        // No player exists until this callback's surfaceCreated runs.
        holder.addCallback(surfaceCallback)
    }

    /**
     * 停止播放
     */
    fun stop() {
        if (mediaPlayer == null) {
            return
        }
        // playStatus and the listener are left unchanged here.
        mediaPlayer!!.stopPlayback()
    }

    fun togglePlayPause() {
        LogUtil2.d(TAG, " setPlayOrPause ")
        if (mediaPlayer == null) {
            return
        }
        try {
            // PLAY_START pauses, and PLAY_PAUSE or PLAY_PREAPARE starts; any other state changes
            // nothing. The listener is still notified with the current status in every case, even
            // when nothing changed or an exception was caught.
            if (playStatus == PlayStaus.PLAY_START) {
                mediaPlayer!!.pause()
                playStatus = PlayStaus.PLAY_PAUSE
            } else if (playStatus == PlayStaus.PLAY_PAUSE || playStatus == PlayStaus.PLAY_PREAPARE) {
                mediaPlayer!!.start()
                playStatus = PlayStaus.PLAY_START
            }
        } catch (e: IllegalStateException) {
            LogUtil2.e(TAG, " IllegalStateException $e")
        }
        notifyPlayStatus(playStatus)
    }

    /**
     * 播放暂停
     */
    fun pausePlay() {
        try {
            if (mediaPlayer == null) {
                return
            }
            LogUtil2.d(TAG, " setPlayPause ")
            // Acts only while playing, and notifies only when the state actually changes.
            if (playStatus == PlayStaus.PLAY_START) {
                mediaPlayer!!.pause()
                playStatus = PlayStaus.PLAY_PAUSE
                notifyPlayStatus(playStatus)
            }
        } catch (e: IllegalStateException) {
            LogUtil2.e(TAG, " IllegalStateException $e")
        }
    }

    /**
     * 设置是否允许边播放边缓存
     *
     * @param isContinue
     */
    fun setAllowContinueLoading(isContinue: Boolean) {
        // Skipped in PLAY_INIT, the state after creation or reset and before the prepared
        // callback.
        if (mediaPlayer != null && playStatus != PlayStaus.PLAY_INIT) {
            mediaPlayer!!.setContinueLoading(isContinue)
        }
    }

    /**
     * 播放开始
     */
    fun startPlay() {
        if (mediaPlayer == null) {
            return
        }
        LogUtil2.d(TAG, " setPlayStart ")
        // State is assigned only after start returns, so a thrown IllegalStateException leaves
        // both the state and the listener unchanged.
        if (playStatus == PlayStaus.PLAY_PAUSE || playStatus == PlayStaus.PLAY_PREAPARE) {
            try {
                mediaPlayer!!.start()
                playStatus = PlayStaus.PLAY_START
                notifyPlayStatus(playStatus)
            } catch (e: IllegalStateException) {
                LogUtil2.e(TAG, " IllegalStateException $e")
            }
        }
    }

    /**
     * Seek and Play
     */
    fun seekAndStart(position: Int) {
        if (mediaPlayer == null) {
            return
        }
        LogUtil2.d(TAG, " setPlayStart ")
        // Uses the same gate as startPlay; the position is passed to the player as given.
        if (playStatus == PlayStaus.PLAY_PAUSE || playStatus == PlayStaus.PLAY_PREAPARE) {
            try {
                mediaPlayer!!.seekAndStart(position)
                playStatus = PlayStaus.PLAY_START
                notifyPlayStatus(playStatus)
            } catch (e: IllegalStateException) {
                LogUtil2.e(TAG, " IllegalStateException $e")
            }
        }
    }

    fun isPlaying(): Boolean {
        // Answers from the stored state without asking the player.
        return mediaPlayer != null && playStatus == PlayStaus.PLAY_START
    }

    fun isInitialized(): Boolean {
        // True right after the player is created or resetVideoPlay runs, until the prepared
        // callback moves the state on.
        return playStatus == PlayStaus.PLAY_INIT
    }

    /**
     * seek到某个位置进行播放
     *
     * @param msec mill second
     */
    fun seekTo(msec: Int) {
        if (mediaPlayer == null) {
            return
        }
        // No state check is made, and playStatus is not changed.
        mediaPlayer!!.seekTo(msec)
    }

    fun setPlayPath(url: String?) {
        // A null or empty url is ignored. The prepared listener, not this method, moves the state
        // to PLAY_PREAPARE.
        if (TextUtils.isEmpty(url)) {
            return
        }
        LogUtil2.d(TAG, " setPlayPath ")
        if (mediaPlayer == null) {
            return
        }
        try {
            mediaPlayer!!.setDataSource(url)
            mediaPlayer!!.prepare()
            playPath = url
        } catch (e: IllegalArgumentException) {
            LogUtil2.e(TAG, " setPlayPath IllegalArgumentException $e")
        } catch (e: IllegalStateException) {
            LogUtil2.e(TAG, " setPlayPath IllegalStateException e: $e")
        }
    }

    /**
     *mediaplayer对外的所有接口需要在playview中进行控制，不然容易出现空指针异常
     */
    private fun initMediaPlayer() {
        // surfaceHolder has already been set by surfaceCreated, so the display is bound before any
        // data source is given.
        mediaPlayer = MediaPlayerImpl(context)
        mediaPlayer!!.setDisplay(surfaceHolder)
        mediaPlayer!!.setOnPreparedListener(preparedListener)
        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer!!.setOnBufferUpdateListener(bufferUpdateCallback)
        mediaPlayer!!.setOnInfoListener(infoListener)
        playStatus = PlayStaus.PLAY_INIT
    }

    /**
     * 获取当前播放位置
     *
     * @return
     */
    fun getCurrentPosition(): Int {
        if (mediaPlayer == null) {
            return 0
        }
        var position = 0
        // In PLAY_INIT, for example right after reset, this returns 0 without asking the player.
        if (playStatus != PlayStaus.PLAY_INIT) {
            position = mediaPlayer!!.getCurrentPosition().toInt()
        }
        return position
    }

    /**
     * 获取当前视频时长
     *
     * @return
     */
    fun getDuration(): Int {
        if (mediaPlayer == null) {
            return 0
        }
        var duration = 0
        // Same rule as getCurrentPosition: 0 in PLAY_INIT or with no player.
        if (playStatus != PlayStaus.PLAY_INIT) {
            duration = mediaPlayer!!.getDuration().toInt()
        }
        return duration
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape may add margins. Portrait replaces the layout params with fresh match-parent
        // ones, which drops any margins set earlier.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustLandscapeMargins()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ) // 竖屏下，重置为0 margin
        }
    }

    private fun adjustLandscapeMargins() {
        // Margins are applied only on non-foldable devices without a navigation bar; otherwise the
        // current layout params stay as they are. Start and end get the same dimension.
        if (!DeviceUtils.isFoldable(context) && !DeviceUtils.hasNavigationBar(context)) {
            val layoutParams =
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            val margin = resources.getDimensionPixelSize(R.dimen.video_play_view_margin_start_landscape)
            layoutParams.marginStart = margin
            layoutParams.marginEnd = margin
            this.layoutParams = layoutParams
        }
    }

    val isPaused: Boolean
        /**
         * 判断是否是暂停的
         *
         * @return 是否是暂停的
         */
        get() = playStatus == PlayStaus.PLAY_PAUSE

    /**
     * mediaplayer释放(播放器对象)
     */
    fun release() {
        LogUtil2.d(TAG, " release ")
        if (mediaPlayer == null) {
            return
        }
        try {
            // reset may throw, so the finally block still stops, releases and clears the player.
            // Exceptions other than IllegalStateException propagate after the finally block runs.
            mediaPlayer!!.reset()
        } catch (e: IllegalStateException) {
            LogUtil2.e(TAG, " IllegalStateException $e")
        } finally {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
            playStatus = PlayStaus.PLAY_INIT
            LogUtil2.d(TAG, " releaseVideoPlay")
        }
    }

    /**
     * Ordinals run NONE 0, INIT 1, SURFACE_CREATE 2, PREAPARE 3 and START 4, so the first four
     * give true. PAUSE 5 and every later value give false.
     */
    val isBeforeStart: Boolean
        /**
         * 是否在播放开始之前
         */
        get() = playStatus.ordinal < PlayStaus.PLAY_START.ordinal


    private val surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            LogUtil2.d(TAG, " surfaceCreated ")
            // Only the first creation builds a player and announces PLAY_SURFACE_CREATE; the
            // stored state stays PLAY_INIT. A recreated surface with a live player is only rebound
            // through setDisplay, and the state is kept.
            if (mediaPlayer == null) {
                surfaceHolder = holder
                initMediaPlayer()
                notifyPlayStatus(PlayStaus.PLAY_SURFACE_CREATE)
            } else {
                surfaceHolder = holder
                mediaPlayer!!.setDisplay(surfaceHolder)
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
           LogUtil2.d(TAG, " surfaceChanged $width height: $height")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            LogUtil2.d(TAG, " surfaceDestroyed ")
        }
    }

    private val preparedListener: MediaPlayer.OnPreparedListener =
        MediaPlayer.OnPreparedListener { mediaPlayer: MediaPlayer? ->
            LogUtil2.d(TAG, "mediaplayer onPrepared")
            //资源准备完毕
            playStatus = PlayStaus.PLAY_PREAPARE
            // PLAY_PREAPARE is the state that startPlay, seekAndStart and togglePlayPause require
            // before they will start playback.
            notifyPlayStatus(PlayStaus.PLAY_PREAPARE)
        }

    private val completionListener: MediaPlayer.OnCompletionListener = MediaPlayer.OnCompletionListener {
        // Completion is reported only if playback had started or was paused; the stored state is
        // not changed.
        if (playStatus == PlayStaus.PLAY_START || playStatus == PlayStaus.PLAY_PAUSE) {
            notifyPlayStatus(PlayStaus.PLAY_COMPLETE)
        }
        LogUtil2.d(TAG, " mediaplayer onCompletion ")
    }

    private val errorListener: MediaPlayer.OnErrorListener = MediaPlayer.OnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
        LogUtil2.e(TAG, " onError: $what extra: $extra")
        // Only these four codes record errorId, notify the listener and log the event. errorId is
        // joined to playPath with no separator.
        if (what == android.media.MediaPlayer.MEDIA_ERROR_IO || what == android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN
                || what == android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED || what == android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            errorId = what
            notifyPlayStatus(PlayStaus.PLAY_ERROR)
            EventLogger.logEvent("10037_5_2", errorId.toString() + playPath);
        }
        false
    }

    private val bufferUpdateCallback =
        MediaPlayer.OnBufferUpdateListener { mp: MediaPlayer?, percent: Int ->
            if (bufferUpdateListener != null) {
                // The percent is passed on unscaled, so 45 becomes 45.0, not 0.45.
                bufferUpdateListener!!.onBufferUpdate(percent.toFloat())
            }
        }
    private val infoListener: MediaPlayer.OnInfoListener =
        MediaPlayer.OnInfoListener { mp: MediaPlayer?, what: Int, extra: Int ->
            LogUtil2.d(TAG, " onInfo: $what extra: $extra")
            // Only buffering start and end are forwarded; other codes are only logged, and the
            // stored state is never changed.
            if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                //缓冲开始
                notifyPlayStatus(PlayStaus.PLAY_BUFFER_START)
            } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                //缓冲结束
                notifyPlayStatus(PlayStaus.PLAY_BUFFER_END)
            }
            false
        }

    init {
        // Kotlin runs property initializers and init blocks in textual order, so this must stay
        // after surfaceCallback is declared or addCallback would receive null.
        initSurfaceCallback()
    }

    /**
     * 播放状态监听
     */
    interface PlayStatusListener {
        /**
         * Receives both stored states and one-off events such as completion, error and buffering.
         */
        fun onPlayStatusChanged(playStaus: PlayStaus)
    }

    interface BufferUpdateListener {
        /**
         * 缓冲更新监听
         *
         * @param progress buffer 进度
         */
        fun onBufferUpdate(progress: Float)
    }

    companion object {
        private val TAG = VideoPlayView::class.java.simpleName
    }
}
