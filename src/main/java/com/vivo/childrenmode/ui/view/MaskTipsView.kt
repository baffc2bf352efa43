/*
 * Fills the whole view with a mask color and cuts a transparent rounded rectangle out of it, so
 * content behind the view shows through one highlighted area.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View

class MaskTipsView(private val mContext: Context) : View(mContext) {
    private val mPaint: Paint = Paint()

    /**
     * CLEAR erases the destination pixels wherever the rounded rectangle is drawn.
     */
    private val mXfermode: PorterDuffXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private var maskColor: Int = 0
    private var left: Float = 0f
    private var top: Float = 0f
    private var right: Float = 0f

    fun setMaskColor(color: Int) {
        maskColor = color
    }

    /**
     * Coordinates are in this view's pixels and take effect on the next draw.
     */
    fun setRect(left: Float, top: Float, right: Float, bottom: Float) {
        this.left = left
        this.top = top
        this.right = right
        bottom.also { this.bottom = it }
    }

    private var bottom: Float = 0f
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing into an offscreen layer makes CLEAR erase only the mask, not what the canvas
        // already holds beneath this view.
        val sc = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        mPaint.color = maskColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), mPaint)
        mPaint.xfermode = mXfermode
        // Corner radius is 20 pixels in both axes.
        canvas.drawRoundRect(left, top, right, bottom, 20f, 20f, mPaint)
        // Reset so the next onDraw fills the mask normally instead of clearing it.
        mPaint.xfermode = null
        canvas.restoreToCount(sc)
    }
}
