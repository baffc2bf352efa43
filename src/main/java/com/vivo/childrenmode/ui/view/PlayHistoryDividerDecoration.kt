/*
 * Reserves room around each row in getItemOffsets and paints the dividers into that room in
 * onDraw, beneath the rows; both steps size the dividers by the drawables' intrinsic heights.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider of the record lists: [firstDivider] above the first row, [divider] below each row,
 * indented by [inset] px on both sides. [orientation] is the list's (1 vertical).
 */
class PlayHistoryDividerDecoration(context: Context, private val orientation: Int, divider: Int, firstDivider: Int,
                                   private val inset: Int) : RecyclerView.ItemDecoration() {
    private val divider: Drawable = context.getDrawable(divider)!!
    private val firstDivider: Drawable = context.getDrawable(firstDivider)!!

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only adapter position 0 gets space above it, as tall as the first divider.
        val top = if (parent.getChildAdapterPosition(view) == 0) firstDivider.intrinsicHeight else 0
        // For any orientation other than vertical, no offsets are set.
        if (orientation == RecyclerView.VERTICAL) outRect.set(0, top, 0, divider.intrinsicHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == 0) {
                firstDivider.setBounds(inset, child.top - firstDivider.intrinsicHeight, parent.width - inset, child.top)
                firstDivider.draw(c)
            }
            // The divider sits in the gap reserved below the row: a child whose bottom is 200 with
            // a 2 px divider gets bounds 200 to 202, narrowed by inset on each side.
            divider.setBounds(inset, child.bottom, parent.width - inset, child.bottom + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
