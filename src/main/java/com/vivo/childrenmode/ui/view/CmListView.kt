package com.vivo.childrenmode.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2

/**
 * A custom ListView that supports a multi-selection feature
 */
class CmListView : ListView {

    /**
     * Set the multi selection view state of the list view
     * If enable, the user will able to do multi selection
     */
    private var isMultiSelectionEnabled: Boolean = false

    // record if the item is checked on touch down
    private var selectionState = false
    // record the state when touch down, for the multi-selection position listener
    private var startChecked = false
    // use for debug purpose
    private var debugEnabled: Boolean = false
    private var leftBound: Int = 0
    private var rightBound: Int = 0
    private var multiSelectionPositionListener: OnMultiSelectionPositionListener? = null
    private var multiSelectionStateChangeListener: OnMultiSelectionStateChangeListener? = null
    private val selectedPositions: ArrayList<Int> = ArrayList()
    private var rangeInitialized: Boolean = false
    private var isSelecting: Boolean = false
    private var isTouchActive: Boolean = false

    fun setMultiSelectionEnable(enabled: Boolean) {
        isMultiSelectionEnabled = enabled
    }

    /**
     * The checkbox column's horizontal range is computed once, from the first non-header child,
     * and cached. In RTL the column sits at the right edge. The range is computed only once a
     * child exists at headerViewsCount.
     */
    private fun getRange() {
        if (!rangeInitialized) {
            if (getChildAt(headerViewsCount) == null) return
            if (DeviceUtils.isRtl()) {
                val measuredWidth = width
                val checkBox = getChildAt(headerViewsCount).findViewById<View>(R.id.app_check)
                leftBound = measuredWidth - checkBox.width
                rightBound = measuredWidth
            } else {
                leftBound = 0
                val checkBox = getChildAt(headerViewsCount).findViewById<View>(R.id.app_check)
                rightBound =
                    checkBox.width + resources.getDimensionPixelSize(R.dimen.app_list_checkbox_margin)
            }
            rangeInitialized = true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        val itemPosition: Int
        val x: Int
        val y: Int
        getRange()
        val count = count
        if (isMultiSelectionEnabled) {
            // While multi-selection is on, new items do not auto-scroll the list.
            transcriptMode = TRANSCRIPT_MODE_DISABLED
            isScrollContainer = false
            x = motionEvent.x.toInt()
            y = motionEvent.y.toInt()
            val headerViewsCount = headerViewsCount
            // This is the last position before the footers.
            val itemCount = (count - footerViewsCount) - 1
            itemPosition = pointToPosition(x, y)
            if (debugEnabled) {
                LogUtil2.d(TAG, "itemPosition: $itemPosition")
            }
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A selection starts only when the press is inside the checkbox column and on
                    // an item row, not a header or footer.
                    if (!(motionEvent.x > rightBound.toFloat()) && !(motionEvent.x < leftBound.toFloat()) && itemPosition >= 0 && itemPosition <= itemCount && itemPosition >= headerViewsCount) {
                        this.isSelecting = true
                        selectedPositions.clear()
                        // Mode 0 records the row's prior state. startChecked then holds the state
                        // after the toggle.
                        toggleItem(itemPosition, 0)
                        startChecked = isItemChecked(itemPosition)
                        selectedPositions.add(itemPosition)
                    } else {
                        this.isSelecting = false
                    }
                    this.isTouchActive = true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (this.isSelecting) {
                        // On up or cancel, every row touched in this gesture is reported together
                        // with the state the first row was given.
                        if (multiSelectionPositionListener != null) multiSelectionPositionListener!!.onPositionsSelected(
                            selectedPositions,
                            startChecked
                        )
                    }
                    this.isTouchActive = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // A move without a preceding down in this view cancels the selection
                    if (!this.isTouchActive) {
                        this.isSelecting = false
                    }
                    // Each row is changed at most once per gesture. Mode 1 reuses the state
                    // recorded at down, so every dragged row gets the same new state as the first
                    // row.
                    if (this.isSelecting && itemPosition >= 0 && itemPosition >= headerViewsCount && itemPosition <= itemCount && !selectedPositions.contains(
                            Integer.valueOf(
                                itemPosition
                            )
                        )
                    ) {
                        toggleItem(itemPosition, 1)
                        selectedPositions.add(itemPosition)
                    }
                }
            }
            // Events are consumed while selecting so the list does not scroll under the finger.
            if (this.isSelecting) {
                return true
            }
        }
        return super.onTouchEvent(motionEvent)
    }

    /**
     * Toggle the selection status of a selection
     * @param position the item position
     * @param i 0 when called on touch down, which records the current checked state
     */
    fun toggleItem(position: Int, i: Int) {
        if (i == 0) {
            selectionState = isItemChecked(position)
            LogUtil2.d(TAG, "onSelect is " + isItemChecked(position))
        }
        // invert the selection status of the checkbox
        setItemChecked(position, !selectionState)
        // call the state change listener
        multiSelectionStateChangeListener!!.onSelectionStateChanged(position, !selectionState)
    }

    /**
     * Set the listener for multi-selection
     * @param listener The custom defined listener
     */
    fun setOnMultiSelectionPositionListener(listener: OnMultiSelectionPositionListener?) {
        multiSelectionPositionListener = listener
    }

    /**
     * Set the listener for selection state change event
     * @param listener The custom defined listener
     */
    fun setOnMultiSelectionStateChangeListener(listener: OnMultiSelectionStateChangeListener?) {
        multiSelectionStateChangeListener = listener
    }

    /**
     * The listener interface to handle a list of selection
     */
    interface OnMultiSelectionPositionListener {
        fun onPositionsSelected(positions: List<Int>, isAllChecked: Boolean)
    }

    /**
     * The listener interface to handle the state changed events
     */
    interface OnMultiSelectionStateChangeListener {
        fun onSelectionStateChanged(position: Int?, isAllChecked: Boolean)
    }

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
    }

    companion object {
        private const val TAG = "CM.CmListView"
    }
}
