/*
 * Inflates a title layout into this LinearLayout and exposes setters for two title texts and for
 * the text, visibility and click listener of a left and a right button. The four children are
 * looked up once in the constructor and held in non-null fields, so the setters call them directly
 * with no null checks.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.app_baselib.R

class TitleView : LinearLayout {
    private var alignStartText: TextView
    private var centerText : TextView
    private var leftButton : TextView
    private var rightButton : TextView

    @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyle : Int = 0) :
            super (context, attrs, defStyle){
        LayoutInflater.from(context).inflate(R.layout.title_view_layout, this, true)
        alignStartText = findViewById(R.id.mTitleAlignStartText)
        centerText = findViewById(R.id.mTitleCenterText)
        leftButton = findViewById(R.id.mLeftButton)
        rightButton = findViewById(R.id.mRightButton)
    }

    fun setAlignStartTitleText(titleText: String) {
        alignStartText.text = titleText
    }

    fun setCenterTitleText(titleText: String) {
        centerText.text = titleText
    }

    fun setLeftButtonOnClickListener(listener: OnClickListener) {
        leftButton.setOnClickListener(listener)
    }

    fun setRightButtonOnClickListener(listener: OnClickListener) {
        rightButton.setOnClickListener(listener)
    }

    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE and is passed through unchecked.
     */
    fun setLeftButtonVisibility(visibility: Int) {
        leftButton.visibility = visibility
    }

    fun setRightButtonVisibility(visibility: Int) {
        rightButton.visibility = visibility
    }

    fun setLeftButtonText(text: String) {
        leftButton.text = text
    }

    fun setRightButtonText(text: String) {
        rightButton.text = text
    }
}
