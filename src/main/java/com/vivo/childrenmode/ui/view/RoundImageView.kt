/*
 * Image view with rounded corners and an optional border. Corners are cut by clipping the view to
 * a rounded-rectangle outline, and draw() strokes a rounded rectangle over the content when the
 * border flag is set. Radius, border colour, border width and the flag come from the RoundView
 * styleable, and the radius falls back to a shared default dimension.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R

open class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val radius: Float
    private var showBorder: Boolean = false
    private val borderPaint: Paint

    companion object {

        /**
         * Read from the application's resources when the companion is first used, so the
         * application instance must exist before any of these views is built.
         */
        private val defaultRadius = ChildrenModeAppLication.getInstance().resources.getDimensionPixelSize(R.dimen.round_image_radius)
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        radius = ta.getDimension(3, defaultRadius.toFloat())
        val strokeColor = ta.getColor(0, resources.getColor(android.R.color.white))
        val strokeSize = ta.getDimension(2, 0f)
        showBorder = ta.getBoolean(1, false)
        ta.recycle()
        // With clipToOutline set, content is clipped to the rounded rectangle below, built from
        // the view's current width and height each time the outline is queried.
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(Rect(0, 0, view.width, view.height), radius)
            }
        }

        borderPaint = Paint()
        borderPaint.isAntiAlias = true
        borderPaint.color = strokeColor
        borderPaint.strokeWidth = strokeSize
        borderPaint.style = Paint.Style.STROKE
    }

    /**
     * Takes effect on the next draw, because no invalidate is requested here.
     */
    open fun setShowBorder(showBorder: Boolean) {
        this.showBorder = showBorder
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (showBorder) {
            // A stroke is centred on its path, so half the border width lies outside the view's
            // bounds.
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, borderPaint)
        }
    }
}
