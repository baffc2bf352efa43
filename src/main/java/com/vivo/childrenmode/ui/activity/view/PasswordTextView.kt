/*
 * Shows a row of dot images, one per PIN digit, that light up as digits are typed, and reports
 * progress to a listener. The dot count comes from a system setting read when the view is built,
 * and it is stored in a companion field that every instance shares. addDigit, deleteLastDigit and
 * clearPassword keep the password string and the dots' enabled flags in step, so the dot at index
 * n is lit when the string is longer than n. playClearAnimation blinks all the dots, then leaves
 * the string empty and every dot unlit.
 */
package com.vivo.childrenmode.ui.activity.view

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.util.LogUtil2

class PasswordTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var password: String? = ""
        private set
    private var listener: OnPasswordChangedListener? = null

    init {
        // The setting is read from System on API 23 and below and from Secure above that; a
        // missing value defaults to 1.
        val pswLen = if (Build.VERSION.SDK_INT <= 23) Settings.System.getInt(context.contentResolver,
            "vivo_pin_status", 1) else Settings.Secure.getInt(context.contentResolver,
            "vivo_pin_status", 1)
        // Only a setting value of 0 gives six dots; 1, a missing value or any other number gives
        // four. This writes the shared companion field, so the last view built sets the length for
        // all of them.
        passwordLength = if (pswLen == 0) 6 else 4
        LogUtil2.d("CM.PasswordTextView", "pswlen: $passwordLength")
        val ta = context.obtainStyledAttributes(attrs,
            R.styleable.PasswordTextView)
        // attribute 1 is the dot background, attribute 0 the spacing between dots
        val resId = ta.getResourceId(1,
            0)
        // The default of 42 px gives a 21 px margin on each side, which puts 42 px between
        // neighbouring dots.
        val dotSize = ta.getDimensionPixelSize(0, 42)
        val lp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        lp.rightMargin = dotSize / 2
        lp.leftMargin = dotSize / 2
        for (i in 0 until passwordLength) {
            val tv = ImageView(
                context)
            tv.layoutParams = LinearLayout.LayoutParams(25, 25)
            tv.setBackgroundResource(
                if (resId == 0) R.drawable.simple_keybord_dot else resId)
            tv.isEnabled = false
            addView(tv, i, lp)
        }
        ta.recycle()
    }

    /**
     * Input past passwordLength is ignored and no callback fires. With a length of 4 and "123",
     * adding '4' lights child 3, then calls onPasswordFull and then onPasswordChanged(4), in that
     * order.
     */
    fun addDigit(digit: Char) {
        if (password != null && password!!.length < passwordLength) {
            password += digit
            getChildAt(password!!.length - 1).isEnabled = true
            listener?.let {
                if (password!!.length == passwordLength) {
                    it.onPasswordFull()
                }
            }
            listener?.onPasswordChanged(password!!.length)
        }
    }

    fun deleteLastDigit() {
        LogUtil2.d("CM.PasswordTextView", "deleteLastPassword")
        // On an empty password nothing happens and no callback fires. From "12" the string becomes
        // "1", and child 1, the dot for the removed digit, is unlit.
        if (password != null && password!!.isNotEmpty()) {
            password = password!!.substring(0, password!!.length - 1)
            getChildAt(password!!.length).isEnabled = false
            listener?.onPasswordChanged(password!!.length)
        }
    }

    fun clearPassword() {
        LogUtil2.d("CM.PasswordTextView", "clearPassword")
        for (i in 0 until passwordLength) {
            getChildAt(i).isEnabled = false
        }
        // The listener is told 0 before the string is reset, so reading inputLength inside that
        // callback still returns the old length.
        listener?.onPasswordChanged(0)
        password = ""
    }

    val inputLength: Int
        get() = password!!.length

    fun setOnPasswordChangedListener(listener: OnPasswordChangedListener?) {
        this.listener = listener
    }

    fun playClearAnimation() {
        val bgAnimator = ValueAnimator.ofFloat(0f, 1f)
        bgAnimator.duration = ANIM_TIME_MS
        // 0.5·sin((7x+0.5)π)+0.5 is 1 at x = 0 and 0 at x = 1 and runs 3.5 cycles in between. Over
        // 800 ms the dots fade out and back three times, then fade out once more.
        bgAnimator.interpolator = TimeInterpolator { input ->
            (Math.sin((7 * input + 0.5) * Math.PI) * 0.5 + 0.5).toFloat()
        }
        bgAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val value = animation.animatedValue as Float
            for (i in 0 until passwordLength) {
                val item = getChildAt(i)
                item.alpha = value
            }
            // The string is cleared and size 0 is reported on every frame, not just once.
            password = ""
            if (listener != null) {
                listener!!.onPasswordChanged(0)
            }
        })
        bgAnimator.addListener(object : Animator.AnimatorListener {
            // All dots are lit at the start so the blink shows no matter how many digits were
            // typed.
            override fun onAnimationStart(animation: Animator) {
                for (i in 0 until passwordLength) {
                    val item = getChildAt(i)
                    item.isEnabled = true
                }
            }

            // End and cancel both restore full alpha, unlight every dot and empty the string. This
            // matches clearPassword, except that no callback fires.
            override fun onAnimationEnd(animation: Animator) {
                for (i in 0 until passwordLength) {
                    val item = getChildAt(i)
                    item.alpha = 1f
                    getChildAt(i).isEnabled = false
                }
                password = ""
            }

            override fun onAnimationCancel(animation: Animator) {
                for (i in 0 until passwordLength) {
                    val item = getChildAt(i)
                    item.alpha = 1f
                    getChildAt(i).isEnabled = false
                }
                password = ""
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        bgAnimator.start()
    }

    interface OnPasswordChangedListener {
        fun onPasswordFull()

        fun onPasswordChanged(size: Int)
    }

    companion object {
        /**
         * JvmField exposes this as a static field to Java; every PasswordTextView shares it and
         * overwrites it in init.
         */
        @JvmField
        var passwordLength = 4
        private const val ANIM_TIME_MS = 800L
    }
}
