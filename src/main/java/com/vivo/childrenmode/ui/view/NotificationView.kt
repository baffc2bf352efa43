/*
 * Shows a floating message notification that callers add to a window, and that removes itself
 * through the WindowManager. bindNotification fills in the address and content and wires up the
 * click and swipe listeners, and startTimer starts a 5-second countdown that removes the view when
 * it ends. Taps open the messaging app's conversation list, or the lock-screen password check for
 * secret notifications, and the copy button puts copyText on the clipboard. Horizontal drags move
 * the view: a release past 60% of notiWidth slides it off and hides it, otherwise it springs back.
 */
package com.vivo.childrenmode.ui.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.util.LogUtil2
import kotlin.math.abs

class NotificationView : LinearLayout, View.OnClickListener {

    var mContext:Context? = null
    private var windowManager: WindowManager? = null
    private var address: String? = null
    private var content: String? = null
    private var copyText: String? = null
    private var secretNoti: Boolean = false
    /**
     * Sets the swipe scale: dragging past it hides the view at once, and releasing past 60% of it
     * flings the view away.
     */
    var notiWidth: Int = resources.getDimensionPixelSize(R.dimen.notification_width)
    /**
     * Holds the last touch x in local coordinates and is updated on each move so that only the
     * change since the last event is added.
     */
    var downx: Float=0F
    /**
     * Holds the translation built up during the current gesture and is reset to 0 when the gesture
     * ends.
     */
    var finalx: Float=0F
    var touchListener: View.OnTouchListener = SwipeTouchListener(this)
    /**
     * Is set to true by both hide() and the timer's onFinish.
     */
    var outOfTime:Boolean = false
    /**
     * Uses a 5000 ms duration with a 5000 ms interval, so it has no meaningful tick and only fires
     * onFinish after 5 s.
     */
    var mTimer:CountDownTimer =  HideTimer(this, 5000, 5000)

    /**
     * This constructor leaves windowManager and mContext null, and onClick and hide() dereference
     * them with !!, so those paths need the two-argument constructor.
     */
    constructor(context: Context?) : super(context){

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LogUtil2.d(TAG, "NotificationView");
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mContext = context
    }

    companion object {
        private const val TAG = "NotificationView"
        private val interpolator : PathInterpolator = PathInterpolator(0.4f, 0f, 1f, 1f)
    }
    fun isSecretNoti(): Boolean {
        return secretNoti
    }

    fun setSecretNoti(secretNoti: Boolean) {
        this.secretNoti = secretNoti
    }

    override fun onClick(v: View) {
        LogUtil2.d(TAG, "onClick v = " + v)
        // This is evaluated before the branch on the view id, so appList must be non-null for any
        // click, including the copy button.
        val mmsAvailable: Boolean = MainModel.getInstance().appList!!.isAvailable("com.android.mms")
        when (v.id) {
            // Secret notifications open the verification screen instead, and the notification
            // stays on screen in that branch.
            R.id.noti_view -> {
                if (!secretNoti) {
                    if (mmsAvailable) {
                        val i = Intent()
                        i.setClassName("com.android.mms",
                                "com.android.mms.ui.ConversationList")
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mContext!!.startActivity(i)
                        hide()
                    } else {
                        Toast.makeText(mContext, resources.getString(R.string.not_add_mms_toast),
                                Toast.LENGTH_LONG).show()
                    }
                } else {
                    openVerifyActivity()
                }
            }

            R.id.copy_button -> {
                // The clip label is empty, and copyText is whatever the last bindNotification
                // passed in.
                val clipData = ClipData.newPlainText("", copyText)
                val cmb = mContext!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(clipData)
                Toast.makeText(mContext, resources.getString(R.string.copied),
                        Toast.LENGTH_SHORT).show()
            }

            // Unlike noti_view, this area opens the conversation list without checking secretNoti.
            R.id.message_area -> {
                if (mmsAvailable) {
                    val i = Intent()
                    i.setClassName("com.android.mms",
                            "com.android.mms.ui.ConversationList")
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mContext!!.startActivity(i)
                    hide()
                } else {
                    Toast.makeText(mContext, resources.getString(R.string.not_add_mms_toast),
                            Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun openVerifyActivity() {
        val i = Intent(mContext, VerifyLockScreenPwdActivity::class.java)
        i.putExtra("is_verify_sms", true)
        i.putExtra("isFromScretNoti", true)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext!!.startActivity(i)
    }

    /**
     * 显示短信通知内容
     */
    fun bindNotification(address: String?, content: String?, copyText: String?) {
        this.address = address
        this.content = content
        this.copyText = copyText

        (findViewById<View>(R.id.noti_address) as TextView).setText(address)
        (findViewById<View>(R.id.noti_content) as TextView).setText(content)

        // Listeners are set again on each bind, which replaces the previous ones, so binding more
        // than once is harmless.
        findViewById<View>(R.id.copy_button).setOnClickListener(this)
        findViewById<View>(R.id.message_area).setOnClickListener(this)
        findViewById<View>(R.id.noti_view).setOnClickListener(this)


        // The swipe listener is attached to the root and to the copy and message views, so a drag
        // that starts on a button still moves the whole notification.
        setOnTouchListener(touchListener)
        findViewById<View>(R.id.copy_button).setOnTouchListener(touchListener)
        findViewById<View>(R.id.message_area).setOnTouchListener(touchListener)
    }

    fun hide() {

        // Setting the view to INVISIBLE makes isShown false, so a second call, such as from the
        // fling animation's end after a mid-drag hide, does nothing.
        if (this.isShown) {
            outOfTime = true
            this.visibility = View.INVISIBLE
            windowManager!!.removeView(this)
            // The timer is cancelled so that its onFinish does not try to remove the view a second
            // time.
            cancelTimer()
        }
    }

    /**
     * 消息常驻时间
     */
    private class HideTimer(private val notiView: NotificationView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(p0: Long) {

        }

        /**
         * isShown guards removeView, so the timer does nothing if the view was already hidden or
         * is not visible.
         */
        override fun onFinish() {
            notiView.outOfTime = true
            if (notiView.isShown) {
                notiView.windowManager!!.removeView(notiView)
            }
        }
    }

    fun startTimer() {
        mTimer.start();
    }
    private fun cancelTimer() {
        mTimer.cancel();
    }

    /**
     * Keeps the gesture state in the notification's downx and finalx fields, so one listener
     * instance serves the root and its children.
     */
    private class SwipeTouchListener(private val notiView: NotificationView) : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            var flag = false;
            MainModel.getInstance().appList!!.isAvailable("com.android.mms")

            if (event.action == MotionEvent.ACTION_DOWN) {
                notiView.downx = event.x;
                LogUtil2.d(TAG, "ACTION_DOWN downx = " + notiView.downx);
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                val currentX: Float = event.getX();
                val currentY: Float = event.getY()
                // Only the change since the last event is added. For example, a touch down at 100
                // followed by a move to 130 adds 30, and downx becomes 130 for the next move.
                notiView.finalx += currentX - notiView.downx
                notiView.downx = currentX;
                notiView.translationX = notiView.finalx
                // A drag that goes past the full width hides the view during the move and resets
                // the offset without waiting for the release.
                if (notiView.finalx > notiView.notiWidth || notiView.finalx < -notiView.notiWidth) {
                    notiView.hide();
                    notiView.finalx = 0f;
                }
            } else if (event.action == MotionEvent.ACTION_UP) {
                LogUtil2.d(TAG, "ACTION_UP finalx = " + notiView.finalx);

                // With notiWidth 500, a release at -320 is past -300, so the view animates to -500
                // and then hides; a release at -250 animates back to 0.
                if (notiView.finalx < -notiView.notiWidth * 0.6f || notiView.finalx > notiView.notiWidth * 0.6f) {
                    val toX: Float
                    toX = if (notiView.finalx < 0) -notiView.notiWidth.toFloat() else notiView.notiWidth.toFloat();
                    LogUtil2.d(TAG, "ACTION_UP toX = " + toX);
                    val animator: ObjectAnimator = ObjectAnimator.ofFloat(notiView, "translationX", notiView.finalx, toX);
                    animator.duration = 200;
                    animator.interpolator = interpolator;
                    animator.addListener(SwipeAnimatorListener(this))
                    animator.start();
                } else {
                    LogUtil2.d(TAG, "reset pos anim finalx = " + notiView.finalx);
                    val animator: ObjectAnimator = ObjectAnimator.ofFloat(notiView, "translationX", notiView.finalx, 0f);
                    animator.duration = 200;
                    animator.interpolator = interpolator;
                    animator.start();
                }
                // A move under 5 px counts as a tap, and returning false lets the click listeners
                // run; a real drag returns true so it is not also treated as a click.
                if (abs(notiView.finalx) < 5) {
                    notiView.finalx = 0f;
                    flag = false;
                } else {
                    notiView.finalx = 0f;
                    flag = true;
                }
                return flag;
            }
            return false
        }

        private class SwipeAnimatorListener(private val touch: SwipeTouchListener) : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtil2.d(TAG, "translateX onAnimationEnd");
                // Hides the view once the fling reaches the edge; hide() does nothing if the view
                // is already gone.
                touch.notiView.hide();
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        }
    }
}
