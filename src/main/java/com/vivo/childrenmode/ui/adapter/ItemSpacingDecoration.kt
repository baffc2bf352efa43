/*
 * Spaces a RecyclerView's rows: the first adapter position gets a top offset and every row a
 * bottom offset. Both are read from dimension resources through the application instance on each
 * call, and one shared instance sits in the companion.
 */
package com.vivo.childrenmode.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

/** The app list of a store category: a space above the first app and below each one. */
class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = topSpacing()
        }
        outRect.bottom = bottomSpacing()
    }

    fun topSpacing(): Int = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.rec_app_list_top_space)

    fun bottomSpacing(): Int = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.rec_app_list_space)

    companion object {
        @JvmField
        val instance = ItemSpacingDecoration()
    }
}
