/*
 * Draws a TextView whose top two corners are rounded by a cubic curve while the bottom corners
 * stay square. Each draw renders the mask shape and the text content into two new offscreen
 * bitmaps through one reused Canvas. The content is then cut to the mask with DST_IN and copied to
 * the screen canvas. The radius, border and background colour come from the RoundView styleable,
 * with the companion's dimension as the fallback radius.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.TextView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

class RoundCornerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    TextView(context, attrs, defStyle) {

    companion object {
        private val cornerRadius = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.round_image_radius)
    }
    private val radius: Float
    private val borderPaint: Paint
    private val fillPaint: Paint
    private val maskPaint: Paint
    /**
     * clipPath and maskCanvas are both created on the first draw.
     */
    private var clipPath: Path? = null
    private var maskBitmap: Bitmap? = null
    private var contentBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private var showBorder = false
    private val backgroundColor: Int

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        radius = arr.getDimension(3, cornerRadius.toFloat())
        val borderColor = arr.getColor(0, resources.getColor(android.R.color.white))
        val borderWidth = arr.getDimension(2, 0f)
        showBorder = arr.getBoolean(1, false)
        backgroundColor = arr.getColor(4, resources.getColor(android.R.color.white))
        arr.recycle()

        borderPaint = Paint()
        borderPaint.isAntiAlias = true
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth
        borderPaint.style = Paint.Style.STROKE

        fillPaint = Paint()
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        maskPaint = Paint()
        maskPaint.isAntiAlias = true
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    fun setShowBorder(showBorder: Boolean) {
        this.showBorder = showBorder
    }

    override fun draw(canvas: Canvas) {
        // The path is built again at each draw, from the view's current size.
        if (clipPath == null) {
            // Must run before buildClipPath sets clipPath; in the reverse order maskCanvas would
            // never be created.
            maskCanvas = Canvas()
        }
        buildClipPath()

        // Both bitmaps take the current width and height, which Bitmap.createBitmap requires to be
        // above zero.
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val offscreenCanvas = maskCanvas
        offscreenCanvas!!.setBitmap(maskBitmap)
        offscreenCanvas.drawPath(clipPath!!, fillPaint)

        contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        offscreenCanvas.setBitmap(contentBitmap)
        offscreenCanvas.drawColor(backgroundColor)
        // The TextView renders its background and text into the offscreen bitmap on top of the
        // solid background colour, not straight to the screen.
        super.draw(offscreenCanvas)
        // The border is stroked before masking, so the half of the stroke lying outside the path
        // is cut away.
        if (showBorder) {
            offscreenCanvas.drawPath(clipPath!!, borderPaint)
        }

        // DST_IN keeps content pixels only where the mask path was filled, leaving the area beyond
        // the rounded corners transparent.
        offscreenCanvas.drawBitmap(maskBitmap!!, 0f, 0f, maskPaint)
        canvas.drawBitmap(contentBitmap!!, 0f, 0f, fillPaint)
    }

    /**
     * Starts at the bottom-right corner, goes up the right edge, rounds the top-right corner, runs
     * along the top, rounds the top-left corner and goes down the left edge; close adds the bottom
     * edge.
     */
    private fun buildClipPath() {
        if (clipPath == null) {
            clipPath = Path()
        }

        clipPath!!.reset()
        clipPath!!.moveTo(width.toFloat(), height.toFloat())
        clipPath!!.lineTo(width.toFloat(), radius)
        var x = radius
        while (x >= 0) {
            // Points satisfy x^3 + (radius - y)^3 = radius^3, a cubic arc rather than a circular
            // one. With radius 30, x = 30 gives y = 30 and x = 0 gives y = 0, so the corner runs
            // from (width, 30) to (width - 30, 0) in 0.5 px steps.
            val y = (radius - Math.pow(Math.pow(radius.toDouble(), 3.0) - Math.pow(x.toDouble(), 3.0), (1f / 3).toDouble()))
                .toFloat()
            clipPath!!.lineTo(x + width - radius, y)
            x -= 0.5f
        }
        clipPath!!.lineTo(radius, 0f)

        x = 0f
        while (x <= radius) {
            val y = (radius - Math.pow(Math.pow(radius.toDouble(), 3.0) - Math.pow(x.toDouble(), 3.0), (1f / 3).toDouble()))
                .toFloat()
            // Mirrors the first loop for the top-left corner, from (radius, 0) to (0, radius).
            clipPath!!.lineTo(radius - x, y)
            x += 0.5f
        }
        clipPath!!.lineTo(0f, height.toFloat())
        clipPath!!.close()
    }
}
