/*
 * Provides an empty-state view for lists by inflating custom_empty_layout into this RelativeLayout
 * as soon as the view is constructed.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.vivo.childrenmode.app_baselib.R

/**  * ListView的空View  */
class ListEmptyView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr) {
    /**
     * Keeps the constructor's context, which is used for the inflater in inflateEmptyLayout.
     */
    private val context: Context = mContext

    init {
        inflateEmptyLayout(attrs)
    }

    /**
     * @param attrs AttributeSet
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun inflateEmptyLayout(attrs: AttributeSet?) {

        // The layout is added as a child of this view. The attrs parameter is not read.
        LayoutInflater.from(context).inflate(
            resources.getLayout(
                R.layout
                    .custom_empty_layout
            ), this
        )
    }
}
