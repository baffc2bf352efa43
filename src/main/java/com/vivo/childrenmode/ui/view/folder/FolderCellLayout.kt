/*
 * Measures one page of a folder grid. It forces the bottom padding from a resource and mirrors the
 * left padding onto the right, and takes fixed portrait cell sizes from resources. On a measure
 * where origin or gaps are still -1, it fills them from the padding and spreads leftover space
 * evenly between cells. It then measures every child that is not GONE and takes the full spec
 * size.
 */
package com.vivo.childrenmode.ui.view.folder

import android.content.Context
import android.util.AttributeSet
import com.vivo.childrenmode.R
import com.vivo.childrenmode.ui.view.CellLayout
import com.vivo.childrenmode.util.LogUtil2

class FolderCellLayout : CellLayout {
    @JvmOverloads
    constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = childCount
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // Padding is rewritten on every measure pass, before the available space below is computed
        // from it.
        setPadding(
            paddingLeft,
            paddingTop,
            paddingLeft,
            resources.getDimensionPixelSize(R.dimen.folder_bottom)
        )
        val availableWidth = widthSpecSize - paddingLeft - paddingRight
        val availableHeight = heightSpecSize - paddingTop - paddingBottom
        // -1 marks an unset origin, so the origin is taken from the padding only while it is still
        // unset.
        if (mOriginX == -1 || mOriginY == -1) {
            mOriginX = paddingLeft
            mOriginY = paddingTop
        }
        cellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width_port)
        cellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height_port)
        // Gaps are computed only while either is still -1; later passes keep whatever gaps are
        // then stored.
        if (widthGap == -1 || heightGap == -1) {
            // With availableWidth 900, four columns and a cell width of 180, the free space is 180
            // and the column gap is 180/3 = 60.
            val hFreeSpace = availableWidth - cellCountX * cellWidth
            val vFreeSpace = availableHeight - cellCountY * cellHeight
            var mHWidthGap = 0
            var mHHeightGap = 0
            // A single column or row keeps a gap of 0 and so avoids dividing by zero.
            if (cellCountX > 1) {
                mHWidthGap = hFreeSpace / (cellCountX - 1)
            }
            if (cellCountY > 1) {
                mHHeightGap = vFreeSpace / (cellCountY - 1)
            }
            LogUtil2.d(
                TAG,
                "Folder hFreeSpace = $hFreeSpace vFreeSpace = $vFreeSpace" + " mCellWidth=" + cellWidth + " mCellHeight=" + cellHeight
            )
            setGap(mHWidthGap, mHHeightGap)
        }
        LogUtil2.d(
            TAG,
            "Folder after mWidth=" + cellLayoutWidth + " mHeight=" + cellLayoutHeight + " mWidthGap=" + widthGap + " mHeightGap=" + heightGap
        )

        for (j in 0 until count) {
            val child = getChildAt(j)
            // GONE children take no space and are not measured.
            if (child!!.visibility != GONE) {
                measureChild(child)
            }
        }

        // The spec mode is ignored; the view always takes the exact spec sizes.
        setMeasuredDimension(widthSpecSize, heightSpecSize)
    }

    companion object {
        private const val TAG = "CM.FolderCellLayout"
    }
}
