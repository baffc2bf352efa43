package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.scwang.smartrefresh.layout.a.g
import com.scwang.smartrefresh.layout.a.i
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * A header that is only a text view: every callback below has an empty body, so the refresh layout
 * gets no drawing or animation from it.
 */
class EmptyHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), g {
    /**
     * Returns itself, so this text view is what the layout shows.
     */
    override fun getView(): View = this

    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    override fun f(): Boolean = false

    override fun b(refreshLayout: j, headerHeight: Int, maxDragHeight: Int) {
    }

    /**
     * Always returns 0.
     */
    override fun a(refreshLayout: j, success: Boolean): Int = 0

    override fun a(refreshLayout: j, height: Int, maxDragHeight: Int) {
    }

    override fun a(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        headerHeight: Int,
        maxDragHeight: Int
    ) {
    }

    override fun a(
        refreshLayout: j,
        oldState: RefreshState,
        newState: RefreshState
    ) {
    }

    override fun setPrimaryColors(vararg colors: Int) {
    }

    override fun a(refreshLayout: i, offset: Int, headerHeight: Int) {
    }

    override fun a(percentX: Float, offsetX: Int, offsetMax: Int) {
    }
}
