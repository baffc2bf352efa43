package com.vivo.childrenmode.app_baselib.util

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A link drawn in its colour at an alpha that ClickableSpanMovementMethod lowers while the link is
 * pressed and raises again when it is let go.
 */
abstract class AlphaClickableSpan(private val color: Int) : ClickableSpan() {
    private var alpha = Color.alpha(color)

    fun setAlpha(alpha: Int) {
        this.alpha = alpha
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = color
        ds.alpha = alpha
    }
}
