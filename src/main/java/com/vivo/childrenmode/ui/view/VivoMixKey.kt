/*
 * Acts as one key of a mixed password keypad. Each tap appends the key's character to a target
 * text field, cased by a system setting. The target is found in the view tree on the first tap and
 * then cached, and taps are ignored while AppConfig.touchEnabled is false.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.AppConfig
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2
import java.util.Locale

/**
 * 创建混合按键页面的view
 */
class VivoMixKey : Button {
    //按键对应的值
    private var keyChar = -1
    //点击按键对应的组件id
    private var mTargetViewId = 0
    //点击按键对应的目标对象
    private var mTargetView: TextView? = null
    private lateinit var mContext: Context

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.mContext = context
        val a = mContext.obtainStyledAttributes(attrs, R.styleable.VivoMixKey)
        // Index 0 is the key's character code, defaulting to -1; index 1 is the target view id,
        // where 0 means the MixPwEntry fallback.
        keyChar = a.getInt(0, keyChar)
        mTargetViewId = a.getResourceId(1, 0)
        a.recycle()
        // mClickListener is declared further down, but its initializer runs before this
        // constructor body, so it is not null here.
        setOnClickListener(mClickListener)
        //set text
        val text = SpannableStringBuilder()
        // The label is the code shown as a character; for example, 97 shows as "a".
        text.append(keyChar.toChar().toString())
        setText(text)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context) : this(context, null) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * 按键的点击事件
     */
    private val mClickListener = OnClickListener {
        if (mTargetView == null) {
            // The lookup is retried on each tap until a TextView is found, and a non-TextView with
            // that id is ignored.
            val targetView = this@VivoMixKey.rootView.rootView.findViewById<View>(
                if (mTargetViewId == 0) R.id.MixPwEntry else mTargetViewId)
            if (targetView != null && targetView is TextView) {
                mTargetView = targetView
            }
        }
        if (mTargetView != null) {
            mTargetView!!.requestFocus()
        }
        if (mTargetView != null && mTargetView!!.isEnabled) {
            LogUtil2.d(TAG, "mix key clicked")
            // Read on every tap, so a change to the setting applies at once; for example, code 97
            // appends "A" when the setting is on and "a" otherwise.
            var bUpper = Settings.System.getInt(mContext.contentResolver, "vivo_mix_password_keyguard_upper", 0) != 0
            val locale = if (DeviceUtils.isEnglishLocale()) Locale.ENGLISH else Locale.getDefault()
            if (bUpper) {
                mTargetView?.append(keyChar.toChar().toString().uppercase(locale))
            } else {
                mTargetView?.append(keyChar.toChar().toString().lowercase(locale))
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false without calling super clears the pressed look and keeps the tap from
        // firing the click listener.
        if (!AppConfig.touchEnabled) {
            isPressed = false
            return false
        }
        return super.onTouchEvent(event)
    }

    companion object {
        private const val TAG = "ChildrenMode.VivoMixKey"
    }
}
