package com.vivo.childrenmode.ui.view.utils

/**
 * Small arithmetic helpers for the paged views.
 */
object MathUtils {

    /**
     * Keeps [value] within [min]..[max], e.g. a page index within the children.
     */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int {
        if (value < min) {
            return min
        }
        return if (value > max) max else value
    }
}
