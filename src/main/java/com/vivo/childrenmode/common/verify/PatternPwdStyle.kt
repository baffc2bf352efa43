/*
 * Connects PatternView to the check. When the finger lifts, the dots passed go to submit. A wrong
 * attempt clears the grid, and a lock-out disables the view, which then ignores touches.
 */
package com.vivo.childrenmode.common.verify

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.vivo.childrenmode.R

/**
 * The pattern: the parent draws through the dots of a 3x3 grid; on lifting the finger the dots
 * passed, as the digits 1 to 9 row by row, go to the check.
 */
class PatternPwdStyle(style: Int) : AppConfig(style) {
    private var patternView: PatternView? = null

    override val layoutId: Int
        get() = R.layout.verify_pwd_pattern

    override fun onViewCreated(view: View) {
        patternView = view.findViewById(R.id.verify_pattern)
        patternView!!.onPatternDone = { submit(it) }
    }

    override fun clearInput() {
        patternView?.clearPattern()
    }

    override fun setInputEnabled(enabled: Boolean) {
        patternView?.isEnabled = enabled
    }

    /** The 3x3 grid of dots the pattern is drawn on. */
    class PatternView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        /**
         * Indices 0 to 8 in the order they were touched, each at most once.
         */
        private val cells = ArrayList<Int>()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 12f }
        private var touchX = -1f
        private var touchY = -1f
        var onPatternDone: ((String) -> Unit)? = null

        /**
         * Centres sit at one, three and five sixths of the side. Cell 5 is in column 2, so on a
         * 600-pixel-wide view its x is 600*5/6 = 500.
         */
        private fun cellX(cell: Int) = width * (cell % 3 * 2 + 1) / 6f
        private fun cellY(cell: Int) = height * (cell / 3 * 2 + 1) / 6f

        fun clearPattern() {
            cells.clear()
            // Only touchX is reset, because onDraw checks touchX alone before drawing the trailing
            // line.
            touchX = -1f
            invalidate()
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (!isEnabled) {
                return false
            }
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    touchX = event.x
                    touchY = event.y
                    // On 600x600 the reach is 75 pixels while centres are 200 apart, so one point
                    // catches at most one cell.
                    val radius = minOf(width, height) / 8f
                    for (cell in 0 until 9) {
                        if (cell !in cells && Math.hypot((cellX(cell) - event.x).toDouble(),
                                (cellY(cell) - event.y).toDouble()) < radius) {
                            cells.add(cell)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    touchX = -1f
                    // A gesture that touched no cell sends nothing, and the cells stay until
                    // clearPattern runs.
                    if (cells.isNotEmpty()) {
                        // Digits are the indices plus one; top-left, centre and bottom-right give
                        // 159.
                        onPatternDone?.invoke(cells.joinToString("") { (it + 1).toString() })
                    }
                }
                MotionEvent.ACTION_CANCEL -> clearPattern()
            }
            invalidate()
            return true
        }

        override fun onDraw(canvas: Canvas) {
            for (cell in 0 until 9) {
                canvas.drawCircle(cellX(cell), cellY(cell), if (cell in cells) 24f else 12f, paint)
            }
            for (i in 1 until cells.size) {
                canvas.drawLine(cellX(cells[i - 1]), cellY(cells[i - 1]), cellX(cells[i]), cellY(cells[i]), paint)
            }
            // The line to the finger shows only mid-gesture, since ACTION_UP and clearPattern set
            // touchX to -1.
            if (cells.isNotEmpty() && touchX >= 0) {
                canvas.drawLine(cellX(cells.last()), cellY(cells.last()), touchX, touchY, paint)
            }
        }
    }
}
