/*
 * Inflates a three-part title bar into itself and exposes setters for the left, centre and right
 * titles' text, the left and right click listeners, and the right title's enabled state. The title
 * views are looked up in onFinishInflate, so every setter must come after inflation, or the
 * lateinit fields throw.
 */
package com.vivo.childrenmode.app_mine.mycollection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.vivo.childrenmode.app_mine.R

class MyFavorTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var mLeftTitle: TextView
    private lateinit var mRightTitle: TextView
    private lateinit var mCenterTitle: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Passing this as root attaches the layout's views beneath this view, and they are found
        // through the returned root.
        val mRootView = LayoutInflater.from(context).inflate(R.layout.myfavor_title_view, this)
        mLeftTitle = mRootView.findViewById(R.id.leftTitle)
        mCenterTitle = mRootView.findViewById(R.id.centerTextTitle)
        mRightTitle = mRootView.findViewById(R.id.rightTitle)
    }

    fun setLeftTitleClickListener(listener: OnClickListener) {
        mLeftTitle.setOnClickListener(listener)
    }

    fun setRightTitleClickListener(listener: OnClickListener) {
        mRightTitle.setOnClickListener(listener)
    }

    fun setLeftTitleText(text: String) {
        mLeftTitle.text = text
    }

    fun setCenterTitleText(text: String) {
        mCenterTitle.text = text
    }

    fun setRightTitleText(text: String) {
        mRightTitle.text = text
    }
    fun setRightTitleEnabled(enabled:Boolean){
        mRightTitle.isEnabled = enabled
        // The text colour changes along with isEnabled, using a separate colour resource for the
        // disabled state.
        val resColor = if (enabled) {
            resources.getColor(R.color.pad_my_favor_title_text_color)
        } else {
            resources.getColor(R.color.pad_my_favor_title_text_color_un_enable)
        }
        mRightTitle.setTextColor(resColor)
    }
}
