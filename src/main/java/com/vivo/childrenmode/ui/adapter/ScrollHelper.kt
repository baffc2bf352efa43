package com.vivo.childrenmode.ui.adapter

import androidx.coordinatorlayout.widget.CoordinatorLayout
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
}
