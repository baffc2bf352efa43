package com.vivo.childrenmode.util

import android.graphics.Color
import android.graphics.ColorMatrix

/**
 * Colour-matrix helpers for tinting drawn bitmaps.
 */
object ColorMatrixUtils {

    /**
     * Sets [target] to a scale matrix that multiplies each channel by the matching channel of
     * [color] (0..255 mapped to 0..1), e.g. a red tint keeps red and drops green and blue.
     */
    @JvmStatic
    fun setColorScaleOnMatrix(color: Int, target: ColorMatrix) {
        target.setScale(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f)
    }
}
