package com.vivo.childrenmode.ui.view.indicator

/**
 * A page indicator a PagedView drives: the number of pages, the current one, and the slide
 * between two pages while they move.
 */
interface PageIndicator2 {
    fun setTotalLevel(totalLevel: Int)

    fun setCurrentLevel(currentLevel: Int)

    /** [offset] is the pager's scroll position, [pageWidth] the width of one page. */
    fun setSlideProgress(offset: Int, pageWidth: Int)

    /** Called by the pager on each frame while pages move; shows the slide between pages. */
    fun updateScroll(scrollX: Int, pageWidth: Int) {
        setSlideProgress(scrollX, pageWidth)
    }
}
