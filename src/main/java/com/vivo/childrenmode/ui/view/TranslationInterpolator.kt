/*
 * The same quintic ease-out, used for the title strip's indicator slide.
 */
package com.vivo.childrenmode.ui.view

import android.view.animation.Interpolator

internal object TranslationInterpolator : Interpolator {


    override fun getInterpolation(input: Float): Float {
        return (input - 1.0f).let { it * it * it * it * it + 1.0f }
    }
}
