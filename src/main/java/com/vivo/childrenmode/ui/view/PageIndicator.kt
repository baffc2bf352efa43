/*
 * Draws a row of page dots for a PagedView2, which pushes the page count and the current page
 * through the IndicatorListener methods. Once there are 11 or more pages it shows a text label
 * such as "3/12" instead of the dots. setDrawables and setInterval must be called before the view
 * is measured or the dots are drawn, because both paths read the dot size and gap, and drawing
 * dereferences both drawables. setPageCount chooses between dots and label and requests a layout,
 * while setCurrentPage only refreshes the label and redraws.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import java.text.NumberFormat

class PageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), PagedView2.IndicatorListener {

    private var pageCount = 0
    private var currentPage = 0
    private var activeDrawable: Drawable? = null
    private var inactiveDrawable: Drawable? = null

    /**
     * Dot size in pixels, copied from the drawables' intrinsic size by setDrawables and zero until
     * then.
     */
    private var itemWidth = 0
    private var itemHeight = 0
    /**
     * Horizontal gap in pixels between neighbouring dots.
     */
    private var interval = 0

    // Text label used instead of dots once there are 11 or more pages
    private val pageLabel: TextView

    init {
        pageLabel = TextView(context)
        pageLabel.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse)
        pageLabel.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.app_name_text_size).toFloat()
        )
        pageLabel.setTextColor(resources.getColor(R.color.launcher_app_name_color))
        pageLabel.visibility = GONE
        // The label is the layout's only child, so for 11 or more pages the measure and draw paths
        // inherited from LinearLayout lay out and draw just this text.
        addView(pageLabel)
    }

    fun setDrawables(active: Drawable, inactive: Drawable) {
        activeDrawable = active
        inactiveDrawable = inactive
        // Every dot uses the same box whichever image it shows, so the two drawables must share
        // one intrinsic size, and a mismatch throws before any size is stored.
        if (activeDrawable!!.intrinsicWidth == inactiveDrawable!!.intrinsicWidth
            && activeDrawable!!.intrinsicHeight == inactiveDrawable!!.intrinsicHeight
        ) {
            itemWidth = activeDrawable!!.intrinsicWidth
            itemHeight = activeDrawable!!.intrinsicHeight
        } else {
            throw java.lang.RuntimeException("active and inactive drawable must the same size")
        }
        // A drawable with no intrinsic size reports -1, which would break the width sums in
        // onMeasure, so such drawables are rejected.
        if (itemWidth == -1 || itemHeight == -1) {
            throw java.lang.RuntimeException("active and inactive drawable must the have a size")
        }
    }

    fun setInterval(interval: Int) {
        this.interval = interval
    }

    override fun setPageCount(pageCount: Int) {
        this.pageCount = pageCount
        // When the label replaces the dots it gets its text now, because setCurrentPage may not be
        // called again before the label shows.
        if (this.pageCount >= 11) {
            pageLabel.visibility = VISIBLE
            pageLabel.text = formatPageLabel(currentPage, this.pageCount)
        } else {
            pageLabel.visibility = GONE
        }
        // Switching between dots and label changes the measured size, so a layout is needed and a
        // redraw alone would not do.
        requestLayout()
    }

    private fun formatPageLabel(currentPage: Int, pageCount: Int): String {
        val locale = resources.configuration.locale
        val country = locale.country
        val numberFormat = NumberFormat.getInstance()
        // For country code EG both numbers go through the default-locale NumberFormat and the
        // total comes first. Everywhere else the label is the one-based page, then the total, so
        // page index 2 of 12 gives "3/12".
        return if ("EG" == country) {
            "${numberFormat.format(pageCount.toLong())}/${numberFormat.format((currentPage + 1).toLong())}"
        } else {
            "${(currentPage + 1)}/${pageCount}"
        }
    }

    override fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
        if (pageCount >= 11) {
            pageLabel.text = formatPageLabel(this.currentPage, pageCount)
        }
        // The active dot moves but the size stays the same, so a redraw is enough.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize: Int
        // Only 1 to 10 pages get the custom size; 0 pages, or 11 and more, fall back to
        // LinearLayout measuring the label.
        if (pageCount in 1..10) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            val width: Int
            // The height is always one dot plus the vertical padding, whatever the height spec.
            val height = paddingBottom + paddingTop + itemHeight

            val hPadding = paddingStart + paddingEnd
            when (mode) {
                MeasureSpec.EXACTLY -> {
                    // The row is count dots plus count-1 gaps, capped by the offered width before
                    // padding is added. For example, 4 dots 20 px wide with 10 px gaps give 4*20 +
                    // 3*10 = 110.
                    val w = minOf(
                        (itemWidth * pageCount + (pageCount - 1) * interval),
                        widthSize
                    )
                    width = w + hPadding
                }
                MeasureSpec.AT_MOST -> {
                    val w = minOf(
                        (itemWidth * pageCount + (pageCount - 1) * interval),
                        widthSize
                    )
                    width = w + hPadding
                }
                MeasureSpec.UNSPECIFIED -> {
                    width = itemWidth * pageCount + (pageCount - 1) * interval + hPadding
                }
                else -> {
                    width = widthSize
                }
            }

            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // One page, or none, shows no dots, and 11 or more pages draw only the label through the
        // normal child path.
        if (pageCount <= 1) {
            return
        } else if (pageCount >= 11) {
            super.dispatchDraw(canvas)
            return
        }

        var top: Int
        var bottom: Int
        var left = paddingLeft
        top = paddingTop
        var right = left + itemWidth
        bottom = top + itemHeight

        // Dots start at the left padding, and each box begins interval past the previous right
        // edge. With 20 px dots and a 10 px gap they sit at 0-20, 30-50 and 60-80.
        for (i in 0 until pageCount) {
            // A currentPage outside 0 until pageCount matches no dot, so every dot is drawn
            // inactive.
            val drawable = if (i == currentPage) activeDrawable else inactiveDrawable
            drawable!!.setBounds(left, top, right, bottom)
            drawable.draw(canvas)
            left = interval + right
            right = left + itemWidth
        }
    }
}
