/*
 * Shows an overlay that lets vertical swipes over the video change the music stream volume on the
 * right half or the screen brightness on the left half, and lets the volume keys step the volume
 * by one. handleTouchEvent records the down point and picks a mode once vertical travel passes
 * THRESHOLD. Each later move adds a height-scaled delta to the level read at that moment and
 * writes it to AudioManager or Settings.System. showMode and setSeekBarDrawable keep the icon,
 * label and seek bar in step, and hideHandler hides the overlay two seconds after a gesture or key
 * press.
 */
package com.vivo.childrenmode.ui.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.util.LogUtil2
import kotlinx.android.synthetic.main.layout_video_light_volume_view.view.*

class VideoLightVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // Must be set through setVideoPlayGuideView before any swipe, because hidePlayGuide
    // dereferences it with !!.
    private var playGuideView: VideoPlayGuideView? = null
    private val TAG: String = "VideoLightVolumeView"
    private val BRIGHTNESS_CHANGED_ACTION = "android.intent.action.BRIGHTNESS_CHANGED"
    // Distance in touch-event pixels the finger must travel from the down point before a gesture
    // picks volume or brightness.
    private val THRESHOLD = 80
    private val MODE_VOLUME = 1
    private val MAX_Brightness = 255
    // -1 means no mode has been shown yet, so the first showMode call never returns early;
    // modeLight is 0 and MODE_VOLUME is 1.
    private var currentMode = -1
    private val DELAY_HIDE_INTERVAL = 2000L
    private val MSG_HIDE = 1
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var modeLight = 0
    private var mStartVolume = 0
    private var mStartLight = 0
    // True while the normal drawable is set, so setSeekBarDrawable does not reload it on every
    // move.
    private var seekBarLowDrawable = false

    private var isLightAdjusting = false
    private var isVolumeAdjusting = false
    // Reset to -1 on ACTION_DOWN so the first brightness computed in a gesture is always written.
    private var lastBrightness = -1
    // Width splits the view into its two halves, and height scales swipe distance into a level
    // change.
    private var videoLvWidth = 0
    private var videoLvHeight = 0
    private var touchUpListener: TouchUpListener? = null

    private val HIGH_BRIGHTNESS = 245
    private val LOW_BRIGHTNESS = 140
    private val SENSITIVE = 3 // Sensitive while sliding, the larger the value, the faster the sliding

    /**
     * Whether the brightness mode has already been switched to manual
     */
    private var hasAdjustedBrightness = false
    private var mAudioManager: AudioManager? = null
    private var maxVolume :Int = 0
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_light_volume_view, this)
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        maxVolume= mAudioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The context must be an Activity, because it is cast to one here to read the brightness.
        val curBright = DeviceUtils.getScreenBrightness(context as Activity)
        LogUtil2.d(
            TAG,
            "volume_max: " + maxVolume + ": curBright:" + curBright + ": curVolume: " + mAudioManager!!.getStreamVolume(
                AudioManager.STREAM_MUSIC
            )
        )
        // The seek bar only displays the level; it is disabled so it cannot be dragged directly.
        mLVSeekBar.setEnabled(false)
    }

    fun setVideoPlayGuideView(videoPlayGuideView: VideoPlayGuideView) {
        playGuideView = videoPlayGuideView
    }

    private fun showMode(mode: Int) {
        // Skips reloading the icon, text and progress when the same mode is already on screen, as
        // on repeated volume key presses.
        if (visibility == View.VISIBLE && currentMode == mode) {
            return
        }
        visibility = View.VISIBLE
        // Brightness uses a 0..255 bar; volume uses 0..maxVolume of STREAM_MUSIC, with the mute
        // icon at volume 0.
        if (mode == modeLight) {
            mLVText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_video_play_light, null), null, null)
            mLVText.setText(resources.getString(R.string.light))
            mLVSeekBar.setProgress(DeviceUtils.getScreenBrightness(context as Activity))
            mLVSeekBar.setMax(MAX_Brightness)
        } else if (mode == MODE_VOLUME) {
            mLVText.setText(resources.getString(R.string.volume))
            val curVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (curVolume == 0) {
                mLVText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.ic_video_play_volume_mute, null),
                    null,
                    null
                );
            } else {
                mLVText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.ic_video_play_volume, null),
                    null,
                    null
                )
            }


            mLVSeekBar.setProgress(curVolume)
            mLVSeekBar.setMax(maxVolume)
        }
        currentMode = mode
    }

    fun handleTouchEvent(event: MotionEvent?): Boolean {
        val curMotionX = event!!.getX()
        val curMotionY = event.getY()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancels a pending hide, so the overlay stays up when a new gesture starts within
                // the delay.
                hideHandler.removeMessages(MSG_HIDE)
                touchDownX = event.x
                touchDownY = event.y
                isLightAdjusting = false
                isVolumeAdjusting = false
                lastBrightness = -1
            }
            MotionEvent.ACTION_MOVE -> {
                // Offsets are down minus current, so moving the finger up gives a positive offsetY
                // and raises the level.
                val offsetX = touchDownX - curMotionX
                val offsetY = touchDownY - curMotionY
                if (!isLightAdjusting && !isVolumeAdjusting) {
                    // Horizontal travel is checked first: while it exceeds THRESHOLD no mode is
                    // chosen for that event, and a mode is picked only when vertical travel passes
                    // THRESHOLD.
                    if (Math.abs(offsetX) > THRESHOLD) {
                        LogUtil2.d(TAG, "x move more than THRESHOLD");
                    } else if (Math.abs(offsetY) > THRESHOLD) {
                        // Right half of the view adjusts volume, left half adjusts brightness
                        if (touchDownX > (videoLvWidth * 0.5f)) {
                            // The start level is captured once, so later moves set an absolute
                            // target from the whole swipe instead of adding steps.
                            mStartVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
                            showMode(MODE_VOLUME)
                            isVolumeAdjusting = true
                        } else {
                            mStartLight = DeviceUtils.getScreenBrightness(context as Activity);
                            showMode(modeLight)
                            isLightAdjusting = true
                        }
                    }
                    LogUtil2.d(TAG, "onTouchEvent startVolume: " + mStartVolume + ": mStartLight:" + mStartLight);
                }
                // With maxVolume 15, videoLvHeight 900 and offsetY 100, the delta is 15 * 100 * 3
                // / 900 = 5 steps above mStartVolume; videoLvHeight must already be set to a
                // non-zero value.
                if (isVolumeAdjusting) {
                    adjustVolume((maxVolume * offsetY * SENSITIVE / videoLvHeight).toInt())
                }
                if (isLightAdjusting) {
                    // The same scaling on 0..255: offsetY 100 on height 900 gives 255 * 100 * 3 /
                    // 900 = 85.
                    adjustBrightness((MAX_Brightness * offsetY * SENSITIVE / videoLvHeight).toInt())
                }
            }
            MotionEvent.ACTION_UP -> {
                // The hide is scheduled and the listener is called only after a gesture that
                // adjusted something, with "10" for volume and "11" for brightness.
                if (isLightAdjusting || isVolumeAdjusting) {
                    hideHandler.sendEmptyMessageDelayed(MSG_HIDE, DELAY_HIDE_INTERVAL)
                    touchUpListener?.onTouchUp(if (isVolumeAdjusting) "10" else "11")
                }
            }
        }
        // Returns FrameLayout's default touch result instead of always consuming the event.
        return super.onTouchEvent(event);
    }

    private fun adjustVolume(deltaVolume: Int) {
        hidePlayGuide()
        val tempVolume = mStartVolume + deltaVolume
        // Clamping holds the level at 0 or maxVolume when the swipe runs past either end.
        val curVolume = Math.max(0, Math.min(maxVolume.toInt(), tempVolume))
        mLVSeekBar.setProgress(curVolume)
        LogUtil2.d(TAG, "adjustVolume curVolume: " + curVolume);
        // Flags 0 means the system volume panel is not shown for this change.
        mAudioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
        if(curVolume == 0){
            mLVText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_video_play_volume_mute, null), null, null);
        }else {
            mLVText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_video_play_volume, null), null, null);
        }
        // Passing maxVolume as the limit means the max drawable appears only at full volume.
        setSeekBarDrawable(maxVolume)
    }

    private fun adjustBrightness(deltaBrightness: Int) {
        hidePlayGuide()
        val tempBrightness = mStartLight + deltaBrightness;
        val curBrightness = Math.max(0, Math.min(MAX_Brightness, tempBrightness))
        // Skips the settings write and the broadcast when the clamped value has not changed since
        // the last move.
        if (lastBrightness == curBrightness) return
        lastBrightness = curBrightness
        mLVSeekBar.setProgress(curBrightness)
        // Bars at 245 or above out of 255 use the max drawable.
        setSeekBarDrawable(HIGH_BRIGHTNESS)
        // Above Android 10 the float key gets 0..1 rounded to tenths, so 128 gives 128 / 255 * 10
        // = 5.02, which rounds to 5 and times 0.1 is 0.5; older versions take the 0..255 integer.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val precision = 0.1f
            //Decimal precision requirements
            val setBrightness = Math.round(curBrightness / MAX_Brightness.toFloat() * 10) * precision
            Settings.System.putFloat(context.contentResolver, "screen_brightness_float", setBrightness)
        } else {
            Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, curBrightness)
        }
        val intent = Intent(BRIGHTNESS_CHANGED_ACTION)
        context.sendBroadcast(intent)
        // On the first write by this view, brightness mode is switched to manual so the level is
        // not driven by automatic brightness, and a preference flag records this.
        if (!hasAdjustedBrightness) {
            Settings.System.putInt(
                context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
            )
            PreferenceModel.getInstance().setBooleanValue(
                "has_adjust_brightness_in_video_play", true
            )
            hasAdjustedBrightness = true
        }
    }

    private fun hidePlayGuide() {
        // Hides the guide only if it is currently visible.
        if (playGuideView!!.getVisibility() == VISIBLE) {
            playGuideView!!.visibility = GONE
        }
    }

    private fun setSeekBarDrawable(highLv: Int) {
        // Progress at or above highLv loads the max drawable and clears the flag; below it, the
        // normal drawable is loaded once until the level reaches highLv again.
        if (mLVSeekBar.getProgress() >= highLv) {
            mLVSeekBar.setProgressDrawable(resources.getDrawable(R.drawable.video_play_lv_max_bg, null))
            seekBarLowDrawable = false
        } else {
            if (seekBarLowDrawable) return
            mLVSeekBar.setProgressDrawable(resources.getDrawable(R.drawable.video_play_lv_bg, null))
            seekBarLowDrawable = true
        }
    }

    // Uses the looper of the thread that builds the view; its only message, MSG_HIDE, hides the
    // overlay.
    private val hideHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {

                MSG_HIDE -> {
                    visibility = GONE
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending hide so no message changes the view after it has left the window.
        hideHandler.removeMessages(MSG_HIDE)
    }

    // Must be called with a non-zero height before swipes, because move handling divides by
    // videoLvHeight.
    fun setVideoLvSize(width: Int, height: Int) {
        videoLvWidth = width
        videoLvHeight = height
        LogUtil2.d(TAG, "getVideoLVWidth " + videoLvWidth);
    }

    fun setTouchUpListener(touchUpListener: TouchUpListener) {
        this.touchUpListener = touchUpListener
    }

    fun clearTouchUpListener() {
        touchUpListener = null
    }

    interface TouchUpListener {
        fun onTouchUp(value: String?)
    }

    // Volume keys are consumed here: each press steps the volume by one and restarts the
    // two-second hide timer, and other keys go to FrameLayout.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                adjustVolumeByKey(1)
                hideHandler.removeMessages(MSG_HIDE)
                hideHandler.sendEmptyMessageDelayed(MSG_HIDE, DELAY_HIDE_INTERVAL)
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                adjustVolumeByKey(-1)
                hideHandler.removeMessages(MSG_HIDE)
                hideHandler.sendEmptyMessageDelayed(MSG_HIDE, DELAY_HIDE_INTERVAL)
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    private fun adjustVolumeByKey(deltaVolume: Int) {
        showMode(MODE_VOLUME)
        // Steps from the current system volume, not from a gesture start value, and clamps to
        // 0..maxVolume.
        val volume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC) + deltaVolume
        val curVolume = Math.max(0, Math.min(maxVolume, volume))
        mLVSeekBar.setProgress(curVolume)
        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            curVolume,
            0
        );
        if(curVolume == 0){
            mLVText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_video_play_volume_mute, null), null, null);
        }else {
            mLVText.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_video_play_volume, null), null, null);
        }
        setSeekBarDrawable(maxVolume)
    }
}
