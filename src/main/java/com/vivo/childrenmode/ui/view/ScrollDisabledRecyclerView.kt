/*
 * A RecyclerView that keeps nested scrolling off: every call to setNestedScrollingEnabled, even
 * with true, passes false to the base class.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class ScrollDisabledRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        super.setNestedScrollingEnabled(false)
    }
}
