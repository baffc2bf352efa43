/*
 * Extends RoundImageView and reads the same RoundView attributes again into its own private
 * fields, adding a second colour at index 4 and a flat flag at index 5. Corner clipping and border
 * stroking are done by the parent's outline and draw(). setShowBorder keeps a local copy of the
 * flag and forwards it to the parent.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

open class RoundImageView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RoundImageView(context, attrs, defStyleAttr) {

    private val radius: Float
    private var showBorder: Boolean = false
    private val borderPaint: Paint
    private val strokeColor: Int
    private val flat:Boolean
    private val fillPaint:Paint
    private val maskPaint:Paint
    companion object {
        private val defaultRadius = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.round_image_radius)
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        radius = ta.getDimension(3, defaultRadius.toFloat())
        val strokeColor = ta.getColor(0, resources.getColor(android.R.color.white))
        val strokeSize = ta.getDimension(2, 0f)
        showBorder = ta.getBoolean(1, false)
        // Index 4 is a separate colour from the border colour at index 0, and both default to
        // white.
        this.strokeColor = ta.getColor(4, resources.getColor(android.R.color.white))
        flat = ta.getBoolean(5, false)
        ta.recycle()
        borderPaint = Paint()
        borderPaint.isAntiAlias = true
        borderPaint.color = strokeColor
        borderPaint.strokeWidth = strokeSize
        borderPaint.style = Paint.Style.STROKE
        fillPaint=Paint()
        fillPaint.style=Paint.Style.FILL
        fillPaint.isAntiAlias=true
        maskPaint=Paint()
        maskPaint.isAntiAlias=true
        // DST_IN keeps destination pixels only where the source is opaque, which is the same mask
        // mode RoundImageView3 uses.
        maskPaint.xfermode= PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    override fun setShowBorder(showBorder: Boolean) {
        this.showBorder = showBorder
        // Forwarding is required because the parent's draw() checks its own private flag, not this
        // copy.
        super.setShowBorder(showBorder)
    }

}
