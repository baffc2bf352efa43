/*
 * A numeric keypad key that appends its digit to the end of a text field found elsewhere in the
 * same window and then moves the cursor to the end. It reads the same VivoNumKey attributes as
 * SimpleCheckImageButton and resolves its target lazily on click. It refuses touches while
 * AppConfig.touchEnabled is false.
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
import com.vivo.childrenmode.common.core.TouchFeedbackListener

class SimpleCheckImageButtonForET @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                            defStyleAttr: Int = 0) : Button(context, attrs, defStyleAttr) {

    private var number = -1

    private var resourceId = -1

    private var targetView: TextView? = null

    /**
     * There is no length limit, so every click appends. For example, text "12" with number 3
     * becomes "123", and the selection is set to 3.
     */
    private val clickListener = View.OnClickListener { v ->
        if (targetView == null) {
            val target = v.rootView.findViewById<View>(resourceId)
            if (target != null && target is TextView) {
                targetView = target
            }
        }
        if (targetView != null) {
            val curText = StringBuilder(targetView!!.text.toString())
            val charForDigit = Character.forDigit(number, 10)
            curText.append(charForDigit)
            targetView!!.text = curText.toString()
            (targetView as EditText).setSelection(curText.toString().length)
        }
    }

    private val touchListener: TouchFeedbackListener

    init {
        val colorPress = context.resources.getColor(R.color.simple_num_bgcolor)
        val uncolorPress = context.resources.getColor(R.color.simple_num_bgcolor_pre)
        touchListener = TouchFeedbackListener(colorPress, uncolorPress, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VivoNumKey)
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

    /**
     * Clearing the cached target makes the next click search for the view with the new id.
     */
    fun setResocuseId(id: Int) {
        targetView = null
        resourceId = id
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While touch is disabled the event is refused and the pressed state is cleared, so no
        // click or touch feedback happens.
        if (!AppConfig.touchEnabled) {
            isPressed = false
            return false
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }
}
