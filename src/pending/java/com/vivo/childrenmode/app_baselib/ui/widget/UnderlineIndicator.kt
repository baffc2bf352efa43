/*
 * Hosts one navigator view in a RelativeLayout and can draw a colored line of fixed height beneath
 * it. Assigning navigator rebuilds the children and reads showUnderline only at that moment, so
 * the line settings belong before it. The page callbacks just forward to the current navigator, if
 * any.
 */
package com.vivo.childrenmode.app_baselib.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.vivo.childrenmode.app_baselib.R
import net.lucode.hackware.magicindicator.a.a

class UnderlineIndicator @JvmOverloads constructor(var mContext : Context, attrs: AttributeSet?=null):RelativeLayout(mContext,attrs) {

    /**
     * Reassigning the same instance returns early. Otherwise b() runs on the old navigator and all
     * children are removed. A View navigator is then added at full size, and when showUnderline is
     * true it gets a bottom margin of underlineHeight plus a bottom-aligned line of that height. A
     * null or non-View navigator leaves the layout empty and skips a().
     */
    var navigator:a? = null
        set(mNavigator) {
            if (field === mNavigator)
                return

            field?.b()
            field = mNavigator
            removeAllViews()
            if (mNavigator is View){
               var params = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
                if (showUnderline){
                    params.bottomMargin = underlineHeight
                    addView((mNavigator as View?)!!,params!!)

                    underlineView = View(context)
                    underlineView!!.setBackgroundColor(underlineColor)
                    val lineParams =
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            underlineHeight
                        )
                    lineParams.addRule(ALIGN_PARENT_BOTTOM)
                    addView(underlineView,lineParams)
                }else{
                    addView((mNavigator as View?)!!,params!!)
                }
              mNavigator.a()
            }
        }
    private var underlineView:View?=null
    //底部下划线的颜色
    var underlineColor:Int = 0
        set(value) {
            field = value
            underlineView?.setBackgroundColor(value)
            invalidate()
        }

    /**
     * Resizes only an existing line. The navigator keeps the bottom margin it got when attached.
     */
    var underlineHeight:Int  =0
        set(value) {
            field = value
            if (underlineView != null ){
                var params = underlineView!!.layoutParams
                params?.height = value
                underlineView!!.layoutParams = params
            }
            invalidate()
        }

    //是否显示下划线
    var showUnderline:Boolean = true
        set(value) {
            field = value
            invalidate()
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

    /**
     * Runs after the property initializers, while no line exists, so these setters only store
     * values. Without attrs, color and height stay 0, and any later line is 0 px tall.
     */
    init {
        if (attrs != null) {
            var array = context.obtainStyledAttributes(attrs, R.styleable.UnderlineIndicator)
            underlineColor = array.getColor(R.styleable.UnderlineIndicator_underline_color,context.resources.getColor(R.color.nav_bar_split_color))
            underlineHeight = array.getDimensionPixelOffset(R.styleable.UnderlineIndicator_underline_height,context.resources.getDimensionPixelOffset(R.dimen.under_line_height))
            array.recycle()

        }
    }

}
