/*
 * Provides a digit key button that adds its digit to a PasswordTextView in the same view tree.
 * Init reads the digit and an optional target id from the VivoNumKey styleable. The first click
 * looks the target up by that id and caches it. A separate touch listener supplies the normal and
 * pressed circle drawables. onTouchEvent ignores input while AppConfig.touchEnabled is false.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.AppConfig
import com.vivo.childrenmode.common.util.PinKeyTouchListener
import com.vivo.childrenmode.ui.activity.view.PasswordTextView

class VivoNumKey @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {

    /**
     * Cached after the first successful lookup; while it is still null, each click searches the
     * root view again.
     */
    private var passwordView: PasswordTextView? = null   
    private var digit:Int = -1
    private val clickListener = OnClickListener { v ->
        run {
            if (passwordView == null) {
                val rootView = getRootView().rootView
                // Falls back to the SIM PIN dots when no target view is set
                val id = if (styleResId == 0) R.id.simDot else styleResId
                val view: View? = rootView.findViewById(id)
                if (view is PasswordTextView) {
                    passwordView = view
                }
            }
            passwordView?.run {
                val length = inputLength
                // Digits beyond PasswordTextView.passwordLength are dropped, so a full field
                // ignores further presses.
                if (length < PasswordTextView.passwordLength) {
                    addDigit(Character.forDigit(digit, 10))
                }
            }
        }
    }
    private val pressFeedback = PinKeyTouchListener(context.getDrawable(R.drawable.vivo_pin_key_circle_normal)!!,
        context.getDrawable(R.drawable.vivo_pin_key_circle_pressed)!!, this)
    /**
     * Declared before init, so its zero initializer runs first and the styled value assigned in
     * init is kept.
     */
    private var styleResId:Int = 0

    init {
        isFocusable = true
        context.obtainStyledAttributes(attrs, R.styleable.VivoNumKey).run {
            try {
                digit = getInt(0, digit)
                styleResId = getResourceId(1, 0)
            } finally {
                recycle()
            }
        }
        setOnClickListener(clickListener)
        setOnTouchListener(pressFeedback)
        text = digit.toString()
    }

    override fun hasOverlappingRendering(): Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Clearing the pressed state and returning false keeps the press from becoming a click.
        if (!AppConfig.touchEnabled) {
            isPressed = false
            return false
        } else {
            return super.onTouchEvent(event)
        }
    }

}
