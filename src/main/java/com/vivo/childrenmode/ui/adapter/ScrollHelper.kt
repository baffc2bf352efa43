package com.vivo.childrenmode.ui.adapter

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/** Scrolling of the screens with a collapsing header. */
object ScrollHelper {
    /** Lets the app bar be dragged (and so collapse with the list) or holds it where it is. */
    fun setAppBarEnabled(appBarLayout: AppBarLayout, enabled: Boolean) {
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior as? AppBarLayout.Behavior ?: return
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = enabled
        })
    }

    /**
     * Whether all [count] items are laid out and fit in the list's height, with [topSpace] and
     * [headSpace] above them and [itemSpace] after each: then the list has nothing to scroll.
     */
    fun needCutWithLine(recyclerView: RecyclerView, topSpace: Int, headSpace: Int, itemSpace: Int, count: Int): Boolean {
        if (recyclerView.childCount < count) {
            return false
        }
        var height = topSpace + headSpace
        for (i in 0 until recyclerView.childCount) {
            height += recyclerView.getChildAt(i).height + itemSpace
        }
        return height <= recyclerView.height
    }
}
