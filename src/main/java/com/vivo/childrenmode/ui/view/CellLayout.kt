package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.CellLayoutPresenter
import com.vivo.childrenmode.ui.view.folder.FolderIcon
import com.vivo.childrenmode.util.LogUtil2

/**
 * One page of the desktop (or of an open folder): a grid of cellCountX × cellCountY cells, each
 * child placed on its cell by [LayoutParams]. Cells have a fixed size; the free space is spread
 * as gaps between them.
 */
open class CellLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    companion object {
        private const val TAG = "CM.CellLayout"
    }

    var cellWidth: Int
    var cellHeight: Int

    /** Space between columns and rows; -1 until measured or set. */
    var widthGap = -1
        private set
    var heightGap = -1
        private set

    /** The desktop grid by default (MainModel); a folder page sets its own with [setGridSize]. */
    var cellCountX = MainModel.getInstance().cellLayoutCellX
        private set
    var cellCountY = MainModel.getInstance().cellLayoutCellY
        private set

    /** Top left of the first cell; -1 until taken from the padding. */
    protected var mOriginX = -1
    protected var mOriginY = -1

    private val presenter = CellLayoutPresenter(this)
    private var interceptTouchListener: OnTouchListener? = null

    init {
        cellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width_port)
        cellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height_port)
    }

    /** Width of the whole grid: the cells and the gaps between them. */
    val cellLayoutWidth: Int
        get() = cellCountX * cellWidth + (cellCountX - 1) * Math.max(widthGap, 0)

    val cellLayoutHeight: Int
        get() = cellCountY * cellHeight + (cellCountY - 1) * Math.max(heightGap, 0)

    fun getPresenter(): CellLayoutPresenter {
        return presenter
    }

    fun setGridSize(countX: Int, countY: Int) {
        cellCountX = countX
        cellCountY = countY
        requestLayout()
    }

    fun setGap(widthGap: Int, heightGap: Int) {
        this.widthGap = widthGap
        this.heightGap = heightGap
    }

    /** Asked first for every touch; when it returns true the page takes the gesture from its icons. */
    fun setOnOnInterceptTouchListener(listener: OnTouchListener?) {
        interceptTouchListener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val listener = interceptTouchListener
        return listener != null && listener.onTouch(this, ev)
    }

    /**
     * Adds [child] on the cell of [params]; a negative span stretches over the whole grid.
     * [markCells] false adds a view that does not occupy its cells (getChildAt(x, y) skips it).
     *
     * @return false when the cell lies outside the grid
     */
    fun addViewToCellLayout(child: View, index: Int, params: LayoutParams, markCells: Boolean): Boolean {
        if (params.cellX < 0 || params.cellX > cellCountX - 1 || params.cellY < 0 || params.cellY > cellCountY - 1) {
            return false
        }
        if (params.spanX < 0) {
            params.spanX = cellCountX
        }
        if (params.spanY < 0) {
            params.spanY = cellCountY
        }
        params.occupiesCells = markCells
        addView(child, index, params)
        return true
    }

    /**
     * The child whose cells cover ([cellX], [cellY]), or null for an empty cell.
     */
    fun getChildAt(cellX: Int, cellY: Int): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as LayoutParams
            if (lp.occupiesCells && cellX >= lp.cellX && cellX < lp.cellX + lp.spanX &&
                    cellY >= lp.cellY && cellY < lp.cellY + lp.spanY) {
                return child
            }
        }
        return null
    }

    /**
     * Sets [result] to the cell under the point ([x], [y]) of this view, clamped to the grid.
     */
    fun pointToCell(x: Int, y: Int, result: IntArray) {
        val originX = if (mOriginX == -1) paddingLeft else mOriginX
        val originY = if (mOriginY == -1) paddingTop else mOriginY
        val cellX = (x - originX) / (cellWidth + Math.max(widthGap, 0))
        val cellY = (y - originY) / (cellHeight + Math.max(heightGap, 0))
        result[0] = Math.min(Math.max(cellX, 0), cellCountX - 1)
        result[1] = Math.min(Math.max(cellY, 0), cellCountY - 1)
    }

    /**
     * Sets [result] to the first empty cell, row by row.
     *
     * @return false when every cell is taken
     */
    fun findVacantCell(result: IntArray): Boolean {
        for (y in 0 until cellCountY) {
            for (x in 0 until cellCountX) {
                if (getChildAt(x, y) == null) {
                    result[0] = x
                    result[1] = y
                    return true
                }
            }
        }
        return false
    }

    fun isEmpty(): Boolean {
        return childCount == 0
    }

    /** Takes a folder icon off the page and releases its presenter. */
    fun removeFolderIcon(folderIcon: FolderIcon) {
        LogUtil2.d(TAG, "removeFolderIcon " + folderIcon.tag)
        removeView(folderIcon)
        folderIcon.recycle()
    }

    /** Recomputes the child's position from its cell, before it is laid out again. */
    fun updateChildLayoutParams(child: View) {
        val lp = child.layoutParams as LayoutParams
        lp.setup(cellWidth, cellHeight, Math.max(widthGap, 0), Math.max(heightGap, 0), originX(), originY())
    }

    /** Measures [child] to the size of its cells. */
    fun measureChild(child: View) {
        val lp = child.layoutParams as LayoutParams
        lp.setup(cellWidth, cellHeight, Math.max(widthGap, 0), Math.max(heightGap, 0), originX(), originY())
        val widthSpec: Int
        val heightSpec: Int
        if (lp.isLockedToGrid) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
        } else {
            val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            widthSpec = getChildMeasureSpec(unspecified, 0, lp.width)
            heightSpec = getChildMeasureSpec(unspecified, 0, lp.height)
        }
        child.measure(widthSpec, heightSpec)
    }

    private fun originX(): Int = if (mOriginX == -1) paddingLeft else mOriginX

    private fun originY(): Int = if (mOriginY == -1) paddingTop else mOriginY

    /**
     * Cells keep their size; the space left over is spread between them. For example 360 px for
     * 3 cells of 96 px leaves 72 px, a gap of 36 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        val availableWidth = widthSpecSize - paddingLeft - paddingRight
        val availableHeight = heightSpecSize - paddingTop - paddingBottom
        mOriginX = paddingLeft
        mOriginY = paddingTop
        val hFreeSpace = availableWidth - cellCountX * cellWidth
        val vFreeSpace = availableHeight - cellCountY * cellHeight
        val hGap = if (cellCountX > 1) Math.max(hFreeSpace / (cellCountX - 1), 0) else 0
        val vGap = if (cellCountY > 1) Math.max(vFreeSpace / (cellCountY - 1), 0) else 0
        setGap(hGap, vGap)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                measureChild(child)
            }
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val lp = child.layoutParams as LayoutParams
                child.layout(lp.x, lp.y, lp.x + child.measuredWidth, lp.y + child.measuredHeight)
            }
        }
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    /**
     * Where a child sits: its cell ([cellX], [cellY]) and span, and the pixel position [x], [y]
     * computed from them. A child not locked to the grid keeps its own x, y and size.
     */
    class LayoutParams(
        @JvmField var cellX: Int,
        @JvmField var cellY: Int,
        @JvmField var spanX: Int,
        @JvmField var spanY: Int
    ) : ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT) {

        @JvmField
        var isLockedToGrid = true

        @JvmField
        var x = 0

        @JvmField
        var y = 0

        /** False for a view added without marking its cells. */
        var occupiesCells = true

        fun setup(cellWidth: Int, cellHeight: Int, widthGap: Int, heightGap: Int, originX: Int, originY: Int) {
            if (isLockedToGrid) {
                width = spanX * cellWidth + (spanX - 1) * widthGap
                height = spanY * cellHeight + (spanY - 1) * heightGap
                x = originX + cellX * (cellWidth + widthGap)
                y = originY + cellY * (cellHeight + heightGap)
            }
        }
    }
}
