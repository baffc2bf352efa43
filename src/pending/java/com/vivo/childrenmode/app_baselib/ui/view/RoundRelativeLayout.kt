/*
 * Clips its children to a rounded rectangle through the view outline. The radius comes from the
 * circle_radius attribute or, by default, from the round_image_radius dimension. The outline
 * provider reads roundRadius each time it builds the outline from the current width and height.
 * Border, fill and mask settings are read from the RoundView attributes at construction.
 */
package com.vivo.childrenmode.app_baselib.ui.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import com.vivo.childrenmode.app_baselib.R
import com.vivo.childrenmode.common.util.DeviceUtils as ScreenUtils
import appcontext.AppContextHolder

class RoundRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var views: MutableMap<Int, View?> = mutableMapOf()
    private var roundRadius: Float = 0f
    private val fillPaint: Paint
    private val borderPaint: Paint
    private val maskPaint: Paint
    private var showBorder: Boolean
    private val drawColor: Int
    private val isMask: Boolean

    companion object {
        /**
         * Resolved once, when the companion is first used, from the application context, so it
         * does not follow later configuration changes of the view's own context.
         */
        private val defaultRadius =
            AppContextHolder.getAppContext().resources.getDimensionPixelSize(R.dimen.round_image_radius)
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundView)
        roundRadius = typedArray.getDimension(R.styleable.RoundView_circle_radius, defaultRadius.toFloat())
        val borderColor = typedArray.getColor(R.styleable.RoundView_border_color,
            resources.getColor(android.R.color.white))
        val borderWidth = typedArray.getDimension(R.styleable.RoundView_border_width,  0f)
        showBorder = typedArray.getBoolean(R.styleable.RoundView_border_visible, false)
        drawColor = typedArray.getColor(R.styleable.RoundView_draw_color, resources.getColor(android.R.color.white))
        isMask = typedArray.getBoolean(R.styleable.RoundView_is_mask, false)

        typedArray.recycle()

        borderPaint = Paint().apply {
            isAntiAlias = true
            color = borderColor
            // The border width is read in pixels and passed through ScreenUtils.getScaledSize
            // before it becomes the stroke width.
            strokeWidth = ScreenUtils.getScaledSize(borderWidth)
            style = Paint.Style.STROKE
        }
        fillPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        maskPaint = Paint().apply {
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        // With clipToOutline on, children and drawing outside the rounded outline are cut off;
        // before the first layout, width and height are 0 and the outline is empty.
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    Rect(0, 0, view.width, view.height), roundRadius
                )
            }
        }
    }

    /**
     * Assigning a new provider makes the view rebuild its outline, so the new radius appears at
     * once rather than at the next size change.
     */
    fun setRoundRadius(h: Float) {
        roundRadius = h
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    Rect(0, 0, view.width, view.height), roundRadius
                )
            }
        }
    }

    fun setShowBorder(i: Boolean) {
        showBorder = i
    }
}
