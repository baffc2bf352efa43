/*
 * A numeric keypad key that adds its digit to a PasswordTextView placed elsewhere in the same
 * window. The digit and the target's view id come from the VivoNumKey attributes. The click
 * listener looks the target up lazily from the root view and keeps it until setResocuseId clears
 * it. All touches are refused while AppConfig.touchEnabled is false.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button

import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.AppConfig
import com.vivo.childrenmode.common.core.TouchFeedbackListener
import com.vivo.childrenmode.ui.activity.view.PasswordTextView

class SimpleCheckImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : Button(context, attrs, defStyleAttr) {

    private var number = -1

    private var resourceId = -1

    private var passwordView: PasswordTextView? = null

    /**
     * If no PasswordTextView with the id is found, the click does nothing and the lookup is tried
     * again on the next click. A digit is added only while the input is shorter than
     * PasswordTextView.passwordLength.
     */
    private val clickListener = View.OnClickListener { v ->
            if (passwordView == null) {
                val target = v.rootView.findViewById<View>(resourceId)
                if (target != null && target is PasswordTextView) {
                    passwordView = target
                }
            }
            if (passwordView != null) {
                if (passwordView!!.inputLength < PasswordTextView.passwordLength) {
                    passwordView!!.addDigit(Character.forDigit(number, 10))
                }
            }
        }

    private val touchListener: TouchFeedbackListener

    init {
        val colorPress = context.resources.getColor(R.color.simple_num_bgcolor)
        val uncolorPress = context.resources.getColor(R.color.simple_num_bgcolor_pre)
        touchListener = TouchFeedbackListener(colorPress, uncolorPress, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VivoNumKey)
        // The first styleable attribute gives the digit, defaulting to -1, and the second gives
        // the target id. The button's label is the digit as text.
        number = typedArray.getInt(0, number)
        resourceId = typedArray.getResourceId(1, -1)
        setResocuseId(resourceId)
        setOnClickListener(clickListener)
        setOnTouchListener(touchListener)
        typedArray.recycle()
        text = number.toString()
    }

    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    fun setResocuseId(id: Int) {
        passwordView = null
        resourceId = id
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Refusing the event also clears the pressed state, so the key does not stay highlighted.
        if (!AppConfig.touchEnabled) {
            isPressed = false
            return false
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }
}
