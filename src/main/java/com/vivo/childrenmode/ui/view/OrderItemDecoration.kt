/*
 * Gives every card the same gap, read once from a dimension resource, on its left, top and right
 * and none below, so each card's top gap separates it from the card above.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.R

/** The space between the order cards of a list. */
class OrderItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = context.resources.getDimensionPixelSize(R.dimen.order_item_space)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, 0)
    }
}
