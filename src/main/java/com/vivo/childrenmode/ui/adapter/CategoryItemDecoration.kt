/*
 * Sets only a top offset for each row: the first adapter position gets the top space and every
 * other row the item space. Both are read from dimension resources through the application object
 * on each call.
 */
package com.vivo.childrenmode.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

/** The app store's category rows: a space above the first and between rows. */
class CategoryItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position (-1) gets the item space.
        outRect.top = if (parent.getChildAdapterPosition(view) == 0) getTopSpace() else getItemSpace()
    }

    companion object {
        @JvmStatic
        fun getTopSpace(): Int = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.rec_app_category_top_space)

        @JvmStatic
        fun getItemSpace(): Int = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.rec_app_category_space)
    }
}
