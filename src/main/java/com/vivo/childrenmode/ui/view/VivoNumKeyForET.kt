/*
 * Provides a digit key button that appends its digit to an EditText in the same view tree. Init
 * reads the digit and an optional target id from the VivoNumKey styleable. The first click
 * resolves the target by that id, or by the password field id when none is set, and caches it.
 * Touch feedback comes from PinKeyTouchListener, and the AppConfig.touchEnabled gate blocks input.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.AppConfig
import com.vivo.childrenmode.common.util.PinKeyTouchListener

class VivoNumKeyForET @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Button(context, attrs, defStyleAttr) {

    private var passwordView: TextView? = null
    private var digit:Int = -1
    private val clickListener = OnClickListener { v ->
        run {
            if (passwordView == null) {
                val rootView = getRootView().rootView
                // Falls back to the password field when no target view is set
                val id = if (styleResId == 0) R.id.pwEditText else styleResId
                val view: View? = rootView.findViewById(id)
                // Only an EditText is cached, so the later cast to EditText always holds.
                if (view is EditText) {
                    passwordView = view
                }
            }
            passwordView?.run {
                // There is no length limit here: with text "12" and digit 3, the field becomes
                // "123", and every click keeps appending.
                val pwd = text.toString() + Character.forDigit(digit, 10).toString()
                // Replacing the text resets the caret, so the selection is then set to the new
                // length to keep it after the last digit.
                text = pwd
                (this as EditText).setSelection(pwd.length)
            }
        }
    }

    private val pressFeedback = PinKeyTouchListener(context.getDrawable(R.drawable.vivo_pin_key_circle_normal)!!,
        context.getDrawable(R.drawable.vivo_pin_key_circle_pressed)!!, this)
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
        // While touch is disabled, the pressed state is cleared and the event is refused, so no
        // click follows.
        if (!AppConfig.touchEnabled) {
            isPressed = false
            return false
        } else {
            return super.onTouchEvent(event)
        }

    }

}
