package com.vivo.childrenmode.presenter

import android.view.View
import android.view.ViewGroup
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.ui.view.CellLayout

/**
 * The paging state of one page (CellLayout) of the desktop or of a folder. While pages scroll
 * each page draws through a hardware layer; only the current page lets its icons take focus and
 * accessibility.
 */
class CellLayoutPresenter(private val cellLayout: CellLayout) : BasePresenter {

    private var currentPaged = false
    private var paged = false

    fun setIsCurrentPaged(isCurrent: Boolean) {
        if (currentPaged == isCurrent) {
            return
        }
        currentPaged = isCurrent
        cellLayout.descendantFocusability = if (isCurrent) {
            ViewGroup.FOCUS_AFTER_DESCENDANTS
        } else {
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
        cellLayout.importantForAccessibility = if (isCurrent) {
            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }
    }

    /** True from the start of a page scroll until the pages settle. */
    fun setPaged(isPaged: Boolean) {
        if (paged == isPaged) {
            return
        }
        paged = isPaged
        cellLayout.setLayerType(if (isPaged) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_NONE, null)
    }
}
