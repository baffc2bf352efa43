/*
 * Eases an animation quickly then slowly with 1 + (t − 1)^5; for example, 0.5 maps to 0.96875.
 */
package com.vivo.appcontrol.common.widget

import android.view.animation.Interpolator

internal object DecelerateQuintInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val f = input - 1.0f
        return f * f * f * f * f + 1.0f
    }
}
