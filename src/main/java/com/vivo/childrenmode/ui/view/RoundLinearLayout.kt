/*
 * LinearLayout whose background and children are clipped to a rounded rectangle through the view
 * outline. The radius comes from the RoundView styleable or a shared default dimension. The other
 * attributes (border colour and width, border flag, a second colour and a flat flag) are read into
 * fields and paints, and setShowBorder updates the stored flag.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

class RoundLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val radius: Float
    private var showBorder: Boolean = false
    private val borderPaint: Paint
    private val strokeColor: Int
    private val flat:Boolean
    private val fillPaint:Paint
    private val maskPaint: Paint
    companion object {
        /**
         * Resolved from the application instance on first use of the companion, so that instance
         * has to exist before the first layout is inflated.
         */
        private val defaultRadius = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.round_image_radius)
    }
    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        // Index 3 of RoundView is the radius, and getDimension returns it already converted to
        // pixels.
        radius = ta.getDimension(3, defaultRadius.toFloat())
        val strokeColor = ta.getColor(0, resources.getColor(android.R.color.white))
        val strokeSize = ta.getDimension(2, 0f)
        showBorder = ta.getBoolean(1, false)
        // Index 4 is a second colour, separate from the border colour at index 0, and both default
        // to white.
        this.strokeColor = ta.getColor(4, resources.getColor(android.R.color.white))
        flat = ta.getBoolean(5, false)
        ta.recycle()
        borderPaint = Paint()
        borderPaint.isAntiAlias = true
        borderPaint.color = strokeColor
        borderPaint.strokeWidth = strokeSize
        borderPaint.style = Paint.Style.STROKE
        fillPaint=Paint()
        fillPaint.style= Paint.Style.FILL
        fillPaint.isAntiAlias=true
        maskPaint= Paint()
        maskPaint.isAntiAlias=true
        maskPaint.xfermode= PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // Clipping by outline needs no offscreen bitmap. The rectangle is rebuilt from the current
        // width and height whenever the outline is queried, so it follows size changes.
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(Rect(0, 0, view.width, view.height), radius)
            }
        }
    }
    fun setShowBorder(showBorder: Boolean) {
        this.showBorder = showBorder
    }
}
