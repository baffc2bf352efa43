/*
 * Hosts one navigator view that fills this RelativeLayout, optionally above a coloured underline
 * strip, and forwards page-scroll callbacks to it. Assigning navigator rebuilds the children,
 * while the colour and height setters restyle an existing strip in place.
 */
package com.vivo.childrenmode.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.vivo.childrenmode.R
import net.lucode.hackware.magicindicator.a.a

class UnderlineIndicator : RelativeLayout {

    var mContext: Context

    var navigator: a? = null
        set(value) {
            // Assigning the same instance again skips b() and the rebuild below.
            if (this.navigator === value) {
                return
            }
            this.navigator?.b()
            field = value
            // Old children, including any earlier strip, are removed. A null or non-View navigator
            // leaves the layout empty.
            this.removeAllViews()
            if (this.navigator is View) {
                val lp = LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT)
                if (showUnderline) {
                    // The margin equals the strip height, so with a 4 px strip the navigator stops
                    // 4 px above the bottom and the strip fills that gap.
                    lp.bottomMargin = underlineHeight
                    this.addView(this.navigator as View, lp)

                    underlineView = View(context)
                    underlineView?.setBackgroundColor(underlineColor)

                    val underlineLp = LayoutParams(LayoutParams.MATCH_PARENT,
                            underlineHeight)
                    underlineLp.addRule(ALIGN_PARENT_BOTTOM)
                    this.addView(underlineView, underlineLp)
                } else {
                    this.addView(this.navigator as View, lp)
                }
                (this.navigator as a).a()
            }
        }
    var underlineColor: Int = 0
        set(value) {
            field = value
            underlineView?.setBackgroundColor(value)
            invalidate()
        }

    var underlineHeight: Int = 0
        set(value) {
            field = value
            // Before any strip exists, only the field changes, and the strip uses the value when
            // it is built.
            val lp = underlineView?.layoutParams
            lp?.height = value
            underlineView?.layoutParams = lp
            invalidate()
        }

    private var underlineView: View? = null

    /**
     * Read only when navigator is assigned; a later change just invalidates and neither adds nor
     * removes the strip.
     */
    var showUnderline: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        if (attrs != null) {
            // Index 0 is the colour and index 1 the height; without attrs both stay 0.
            val arr = getContext().obtainStyledAttributes(attrs, R.styleable.UnderlineIndicator)
            underlineColor = arr.getColor(0,
                    getContext().resources.getColor(R.color.nav_bar_split_color))
            underlineHeight = arr.getDimensionPixelSize(1,
                    getContext().resources.getDimensionPixelSize(R.dimen.under_line_height))
            arr.recycle()
        }
    }

    /**
     * Each pager callback goes to the navigator and is ignored while none is set.
     */
    fun onPageScrollStateChanged(state: Int) {
        navigator?.b(state)
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.a(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        navigator?.a(position)
    }
}
