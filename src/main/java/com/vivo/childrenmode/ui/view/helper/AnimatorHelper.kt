package com.vivo.childrenmode.ui.view.helper

import android.animation.ValueAnimator

/**
 * Animators for the desktop's views.
 */
object AnimatorHelper {

    /** An animator running a float from [from] to [to]; the caller sets duration and listeners. */
    @JvmStatic
    fun createAnimator(from: Float, to: Float): ValueAnimator = ValueAnimator.ofFloat(from, to)
}
