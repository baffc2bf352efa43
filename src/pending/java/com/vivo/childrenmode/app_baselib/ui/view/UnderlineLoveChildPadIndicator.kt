/*
 * Layout that hosts a navigator and, optionally, a colored underline strip across its bottom edge.
 * It forwards page scroll, selection and scroll-state callbacks to the navigator. Color and height
 * come from XML attributes, with resource defaults. Assigning navigator rebuilds all children and
 * reads showUnderline, underlineHeight and underlineColor at that moment, so those should be set
 * first; later changes reach only an existing strip.
 */
package com.vivo.childrenmode.app_baselib.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.vivo.childrenmode.app_baselib.R
import net.lucode.hackware.magicindicator.a.a

class UnderlineLoveChildPadIndicator @JvmOverloads constructor(var mContext: Context, attrs: AttributeSet? = null) : RelativeLayout(mContext, attrs) {

    /**
     * Strip created by the navigator setter; null until a View navigator is set while
     * showUnderline is true.
     */
    private var underlineView: View? = null


    var showUnderline = true
        set(show) {
            field = show
            invalidate()
        }

    var underlineHeight = 0
        set(height) {
            field = height
            // Before the strip exists its params are null and nothing is resized, but the height
            // is kept for the next navigator assignment.
            var params = underlineView?.layoutParams
            params?.height = height
            underlineView?.layoutParams = params
            invalidate()
        }

    var underlineColor = 0
        set(color) {
            field = color
            underlineView?.setBackgroundColor(color)
            invalidate()
        }
    var navigator: a? = null
        set(navigator) {
            val old = field
            // Reassigning the same instance returns early, so the children are not torn down and
            // added again.
            if (old === navigator) {
                return
            }
            // The outgoing navigator's b() is called before the new one is stored.
            old?.b()
            field = navigator
            this.removeAllViews()
            // A navigator that is not a View is stored but not added, and its a() is not called.
            if (navigator is View) {
                val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                if (showUnderline) {
                    // The bottom margin equals the strip height, so the navigator ends where the
                    // strip begins; with a 3 px height the navigator stops 3 px above the bottom
                    // and the strip fills those 3 px.
                    lp.bottomMargin = underlineHeight
                    this.addView(navigator, lp)
                    val underline = View(context)
                    underline.setBackgroundColor(underlineColor)
                    val underlineLp = LayoutParams(LayoutParams.MATCH_PARENT, underlineHeight)
                    underlineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    this.addView(underline, underlineLp)
                    underlineView = underline
                } else {
                    this.addView(navigator, lp)
                }
                navigator.a()
            }
        }


    init {
        // Without attrs both values stay 0 until set in code, which gives a zero-height strip.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                    attrs, R.styleable.UnderlineIndicator)
            underlineColor = ta.getColor(R.styleable.UnderlineIndicator_underline_color,
                    context.resources.getColor(R.color.nav_bar_split_color))
            underlineHeight = ta.getDimensionPixelSize(R.styleable.UnderlineIndicator_underline_height,
                    context.resources.getDimensionPixelSize(R.dimen.under_line_height))
            ta.recycle()
        }
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.a(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        navigator?.a(position)
    }

    fun onPageScrollStateChanged(state: Int) {
        navigator?.b(state)
    }
}
