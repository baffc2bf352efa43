/*
 * Inflates a fixed loading layout into this RelativeLayout when it is constructed and keeps a
 * reference to one of its children. It has no other behaviour or state.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.vivo.childrenmode.R

class NewLoadingView @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): RelativeLayout(mContext, attrs, defStyleAttr) {
    private var loadingLayout: RelativeLayout? = null

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(mContext).inflate(resources.getLayout(R.layout.new_loading_view), this)
        loadingLayout = findViewById(R.id.school_relative_layout)
    }

    companion object
}
