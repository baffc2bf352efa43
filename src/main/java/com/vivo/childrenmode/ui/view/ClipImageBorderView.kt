/*
 * Draws the overlay for a circular crop: a translucent dark layer over the whole view with a
 * circular hole at the centre, then a white ring around that hole. The hole's radius comes from
 * the clip_image_radius dimension, so it lines up with the crop circle used by the image view
 * beneath it.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Xfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.vivo.childrenmode.R

class ClipImageBorderView : View {
    private val borderColor: Int = Color.parseColor("#FFFFFF")
    private var borderWidth = 1
    private val paint: Paint = Paint()
    private var bounds: Rect? = null
    private var boundsF: RectF? = null
    private val radius: Int = resources.getDimensionPixelOffset(R.dimen.clip_image_radius)
    private val xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        paint.isAntiAlias = true
        // Converts the 1 dp width to pixels; toInt truncates, so a density of 2.75 gives a 2 px
        // stroke.
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth.toFloat(), resources.displayMetrics).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bounds are set on the first draw, once width and height are known, and are not
        // recomputed afterwards while non-empty.
        if ((boundsF == null || boundsF!!.isEmpty)) {
            bounds = Rect(0, 0, width, height)
            boundsF = RectF(bounds)
        }
        // The offscreen layer confines the DST_OUT circle to the dim fill, so the hole does not
        // also clear pixels drawn beneath this view.
        val saved = canvas.saveLayer(boundsF, null, Canvas.ALL_SAVE_FLAG)
        paint.color = Color.parseColor("#4c000000")
        paint.style = Paint.Style.FILL
        canvas.drawRect(bounds!!, paint)
        paint.xfermode = xfermode
        paint.color = Color.WHITE
        canvas.drawCircle(width / 2.0f, height / 2.0f, radius.toFloat(), paint)
        canvas.restoreToCount(saved)
        // The shared paint keeps its xfermode between calls, so it is cleared here before the
        // border stroke is drawn.
        paint.xfermode = null
        paint.color = borderColor
        paint.strokeWidth = borderWidth.toFloat()
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(width / 2.0f, height / 2.0f, radius.toFloat(), paint)
    }

    fun setHorizontalPadding(mHorizontalPadding: Int) {
    }
}
