/*
 * Turns vertical drags over a RecyclerView's checkbox column into multi-row checking. Every touch
 * first works out a horizontal band from the first child's checkbox. onInterceptTouchEvent claims
 * down and up events inside that band, so they reach onTouchEvent instead of the rows. Down
 * records the starting state, each move onto a new row sets that row to the opposite state, and a
 * quick tap toggles one row. All changes go into checkedStates, keyed by row tag, which is handed
 * to onMoveCheckListener on release and kept until clearCheckedStates.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.vivo.childrenmode.common.util.DeviceUtils

/**
 * Lets a drag down the checkbox column check or uncheck several rows at once. Each row needs an
 * Int tag and a CheckBox with the id set by setCheckBoxId.
 */
class PlayHistoryRecycleView @JvmOverloads constructor(
    val mContext: Context,
    attrs: AttributeSet? = null
) : RecyclerView(mContext, attrs) {
    private var rangeStart = 0
    private var rangeEnd = 0
    private var position = 0
    private var lastView: View? = null
    private var currentView: View? = null
    private var currentCheckBox: CheckBox? = null
    private var initialChecked = false
    /**
     * Maps each row tag to the checked value this view last set for it. It grows across gestures
     * until clearCheckedStates, and the listener receives this same instance.
     */
    private val checkedStates = SparseArray<Boolean>()
    /**
     * Must be assigned before any release lands at or right of rangeStart, or the lateinit access
     * throws.
     */
    lateinit var onMoveCheckListener: OnMoveCheckListener
    private var checkBoxId = 0

    fun setCheckBoxId(id: Int) {
        checkBoxId = id
    }

    // 计算勾选框所在列的触摸范围
    private fun getRange() {
        if (childCount > 0) {
            rangeStart = this.getLeft()
            if (getChildAt(0) != null && getChildAt(0).findViewById<View>(checkBoxId) != null) {
                val checkBox = getChildAt(0).findViewById<View>(checkBoxId)!!
                // A checkbox that is hidden or not fully opaque gives the band 0 until -1, which
                // no x can fall into.
                if (checkBox.visibility == VISIBLE && checkBox.alpha >= 0.99f) {
                    // The band ends 20 dp past the checkbox's right edge. For example, a checkbox
                    // at left 40 px with width 60 px, and 20 dp coming to 60 px, gives rangeEnd
                    // 160.
                    rangeEnd = checkBox.left + checkBox.width + DeviceUtils.ButtonStyler.dp2px(mContext, 20f)
                } else {
                    rangeStart = 0   // 返回false ，不允许多选
                    rangeEnd = -1
                }
            }
        } else {
            rangeStart = 0   // 返回false ，不允许多选
            rangeEnd = -1
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        getRange()

        val xMove = event.x
        val yMove = event.y
        when (event.action) {
            // Starts a drag. The touched row's state decides what every row crossed later is set
            // to: all checked if it was unchecked, all unchecked if it was checked.
            MotionEvent.ACTION_DOWN -> if (xMove >= rangeStart && xMove < rangeEnd) {
                lastView = null
                val v = findChildViewUnder(xMove, yMove)
                if (v != null) {
                    val checkBox = v.findViewById<CheckBox>(checkBoxId)
                    if (checkBox != null) {
                        initialChecked = checkBox.isChecked
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> if (xMove >= rangeStart && xMove < rangeEnd) {
                // Acts only when the finger enters a row other than the last one set, so staying
                // on a row does not rewrite it on each move.
                if (lastView !== findChildViewUnder(xMove, yMove)) {
                    currentView = findChildViewUnder(xMove, yMove)
                    if (currentView != null) {
                        // Each row's tag must be an Int, or this cast throws.
                        position = currentView!!.tag as Int
                        currentCheckBox = currentView!!.findViewById<CheckBox>(checkBoxId)
                        if (currentCheckBox != null) {
                            currentCheckBox!!.isChecked = (!initialChecked)
                            checkedStates.put(position, !initialChecked)
                            lastView = currentView
                        }
                    }
                }
                // Band moves are not passed to super, which keeps the list from scrolling while
                // the user drags down the column.
                return false
            }

            MotionEvent.ACTION_UP -> {
                val xUp = event.x
                val eventTime = event.eventTime - event.downTime
                // A release within 200 ms of the down counts as a tap. Here rangeEnd is inclusive,
                // unlike for down and move.
                if (eventTime < 200 && xUp >= rangeStart && xUp <= rangeEnd) {
                    currentView = findChildViewUnder(xUp, yMove)
                    if (currentView != null) {
                        position = currentView!!.tag as Int
                        currentCheckBox = currentView!!.findViewById(checkBoxId)
                        // This also stops a short drag's release from flipping back the row the
                        // move just set.
                        if (checkedStates[position] == null && currentCheckBox != null) { // 仅切换尚未记录选中状态的条目
                            currentCheckBox!!.isChecked = !currentCheckBox!!.isChecked
                            checkedStates.put(position, currentCheckBox!!.isChecked)
                            lastView = currentView
                        }
                    }
                }
                // Reports the whole map on any release right of rangeStart, not only on releases
                // inside the band.
                if (xUp >= rangeStart) {
                    onMoveCheckListener.onCheckedStatesChanged(checkedStates)
                }
            }

            else -> {
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Claiming a down inside the band makes the RecyclerView handle the rest of that gesture
        // itself, so the rows never receive those presses.
        getRange()

        val xMove = e.x
        val yMove = e.y
        when (e.action) {
            MotionEvent.ACTION_DOWN -> if (xMove >= rangeStart && xMove < rangeEnd) {
                return true
            }

            MotionEvent.ACTION_UP -> if (xMove >= rangeStart && xMove < rangeEnd) {
                return true
            }

            else -> {
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    interface OnMoveCheckListener {
        fun onCheckedStatesChanged(checkedStates: SparseArray<Boolean>)
    }

    fun clearCheckedStates() {
        checkedStates.clear()
    }
}
