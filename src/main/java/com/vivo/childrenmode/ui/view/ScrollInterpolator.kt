/*
 * Quintic ease-out, 1 + (t - 1)^5, for page snaps: it starts fast and settles slowly.
 */
package com.vivo.childrenmode.ui.view

import android.view.animation.Interpolator

internal object ScrollInterpolator : Interpolator {
    override fun getInterpolation(t: Float): Float {
        return (t - 1.0f).let { it * it * it * it * it + 1.0f }
    }
}
