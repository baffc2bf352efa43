/*
 * Draws a row of order tab titles with a sliding indicator and keeps them in step with a ViewPager
 * or ViewPager2. onFinishInflate gathers the title TextViews, computes one tab width and places
 * the indicator under the first tab. The two page methods take the arguments of the pager's
 * page-change callbacks. While the user drags, onPageScrolled moves the indicator and blends title
 * colours by the scroll offset. A title click sets clickTitle and switches the pager, and
 * onPageSelected animates the indicator; scroll callbacks are ignored until that animation ends.
 */
package com.vivo.childrenmode.ui.activity.view

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.util.LogUtil2

class OrderTitleStrip : RelativeLayout, View.OnClickListener {
    private var indicatorView: View? = null
    private var viewPager: ViewPager? = null
    private var viewPager2: ViewPager2? = null
    /**
     * Index of the tab treated as current by both the scroll and the selection paths; it also
     * indexes titles.
     */
    private var currentNum = 0
    private var indicatorAnimator: ObjectAnimator? = null
    /**
     * Pixel width of one tab; the indicator's translationX is always a multiple or a fraction of
     * it.
     */
    private var tabWidth = 0
    private var indicatorOffset = 0
    /**
     * True from a title click that changes the page until the indicator animation ends; it blocks
     * onPageScrolled and lets onPageSelected run when immediately is true.
     */
    private var clickTitle = false
    private val titles = ArrayList<TextView>()
    private val selectedColor = resources.getColor(R.color.order_strip_color)
    private val unselectedColor = resources.getColor(R.color.purchased_title_not_selected)
    private val argbEvaluator = ArgbEvaluator()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
        indicatorView = findViewById(R.id.order_indicator)
        val group = findViewById<LinearLayout>(R.id.text_title)
        val childCount = group.childCount
        for (i in 0 until childCount) {
            val title = group.getChildAt(i) as TextView
            title.setOnClickListener(this)
            titles.add(title)
        }
        val padding = context.resources.getDimensionPixelSize(R.dimen.order_title_margin_start)
        val width = DeviceUtils.IoUtils.getScreenWidth(ChildrenModeAppLication.getInstance())
        // The width between the side paddings is split into four equal tabs; e.g. a 1080 px screen
        // with 48 px padding gives (1080-96)/4 = 246.
        tabWidth = (width - padding * 2) / 4
        val indicatorWidth = context.resources.getDimensionPixelSize(R.dimen.order_title_indicator_width)
        val layoutParams = indicatorView?.layoutParams as ViewGroup.MarginLayoutParams
        // Centres the indicator under the first tab. With the numbers above and a 60 px indicator,
        // 48 + (246-60)/2 = 141. Later moves only change translationX from this origin.
        layoutParams.leftMargin = padding + (tabWidth - indicatorWidth) / 2
        // With currentNum still 0, this colours title 0 as selected and greys nothing else.
        // animateIndicator returns at once because position equals currentNum.
        onPageSelected(0, false)
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }


    fun setViewPager(viewPager: ViewPager2) {
        this.viewPager2 = viewPager
    }

    fun onPageSelected(position: Int, immediately: Boolean) {
        LogUtil2.d(TAG, "onPagedSelected num:" + position + " mCurrentNum:" + currentNum + " mClickTitle=" + clickTitle)
        // Runs when immediately is false, or when a click started the change. The same flag is
        // passed as animate, so only click-driven changes animate; the others jump.
        if (!immediately || clickTitle) {
            // 上一个title设置为变灰色
            titles[currentNum].setTextColor(unselectedColor)
            // 当前的title设置为选中色
            titles[position].setTextColor(selectedColor)
            // 将indicator移动到当前位置
            animateIndicator(position, immediately)
            currentNum = position
            // Reported tab numbers are 1-based.
            ExposureTracker.getInstance().reportOrderTab((position + 1).toString())
        }
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (clickTitle) {
            return
        }
        // Zero pixels means the page has settled. Colours and indicator snap exactly to that page,
        // which also resets any partial blend left by the drag.
        if (positionOffsetPixels == 0) {
            if (currentNum != position) {
                setSelectedColor(position)
            }
            currentNum = position
            indicatorOffset = tabWidth * position
            indicatorView!!.translationX = indicatorOffset.toFloat()
        } else {
            var offset = 0
            var offsetPx = positionOffset
            // When currentNum is ahead of position, the drag heads back toward position, so the
            // offset is mirrored. E.g. tabWidth 246, currentNum 1, position 0, positionOffset 0.7
            // gives offsetPx 0.3 and translationX 246*(1-0.3) = 172.2. A jump of more than one
            // page pulls currentNum to position+1 first.
            if (currentNum > position) {
                offset = -1
                offsetPx = 1 - offsetPx
                if (currentNum - position > 1) {
                    currentNum = position + 1
                }
            } else {
                // Dragging forward: with currentNum 1, position 1 and offset 0.3, translationX is
                // 246*(1+0.3) = 319.8.
                if (currentNum < position) {
                    currentNum = position
                }
                offset = 1
            }
            indicatorView!!.translationX = tabWidth * (offset * offsetPx + currentNum)
            titles[currentNum].setTextColor(getTabColor(offsetPx, false))
            // The neighbour being approached: the next tab when moving forward, the previous one
            // when moving back, clamped at 0. The current title fades out by offsetPx while this
            // one fades in by the same amount.
            var nextPosition = Math.max(if (currentNum == position) currentNum + 1 else currentNum - 1, 0)
            titles[nextPosition].setTextColor(getTabColor(offsetPx, true))
        }
    }

    private fun setSelectedColor(position: Int) {
        val size = titles.size
        for (index in 0 until size) {
            if (position == index) {
                titles[index].setTextColor(selectedColor)
            } else {
                titles[index].setTextColor(unselectedColor)
            }
        }
    }

    /**
     * 通过平移Indicator来表示Indicator和ViewPager的跟随
     *
     * @param position 当前页面的序号
     * @param animate  是否显示动画
     */
    private fun animateIndicator(position: Int, animate: Boolean) {
        // A reselect of the current tab changes nothing, and clickTitle is then left as it is.
        if (position == currentNum) return
        indicatorOffset = tabWidth * position
        if (animate) {
            if (indicatorAnimator != null) {
                // Stops a running move first, so only one animator drives translationX; its end
                // listener goes first, so the cancel neither snaps the indicator nor ends click mode.
                indicatorAnimator!!.removeAllListeners()
                indicatorAnimator!!.cancel()
            }
            // Starts from the current translationX rather than the old tab's position, so a move
            // that interrupts another one carries on without a jump.
            indicatorAnimator = ObjectAnimator.ofFloat(indicatorView, "translationX",
                    indicatorView!!.translationX, indicatorOffset.toFloat())
            indicatorAnimator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    LogUtil2.d(TAG, "done snap TranslationX=" + indicatorView!!.translationX + " distance=" + indicatorOffset)
                    // Clearing clickTitle here hands control back to onPageScrolled; the snap
                    // removes any rounding left by the animator.
                    clickTitle = false
                    indicatorView!!.translationX = indicatorOffset.toFloat()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            indicatorAnimator!!.duration = 250
            indicatorAnimator!!.start()
        } else {
            indicatorView!!.translationX = indicatorOffset.toFloat()
        }
    }

    override fun onClick(v: View) {
        // The ids map to pages 1 to 3; any other title, including the first, maps to page 0.
        var num = 0
        when (v.id) {
            R.id.order_notpaid -> {
                num = 1
            }
            R.id.order_paid -> {
                num = 2
            }
            R.id.order_cancel -> {
                num = 3
            }
            else -> num = 0
        }
        if (viewPager != null) {
            // The flag is set only when the page actually changes, since only then does an
            // animation run and later clear it.
            if (viewPager!!.currentItem != num) clickTitle = true
            viewPager!!.currentItem = num
        }
        if (viewPager2 != null) {
            if (viewPager2!!.currentItem != num) clickTitle = true
            viewPager2!!.currentItem = num
        }
    }

    /**
     * offset is the blend fraction from 0 to 1. With reverse false the colour goes from selected
     * to unselected; with reverse true it goes the other way. At 0.3 a fading title is 30% of the
     * way to grey.
     */
    private fun getTabColor(offset: Float, reverse: Boolean): Int {
        val startColor: Int
        val endColor: Int
        if (reverse) {
            startColor = unselectedColor
            endColor = selectedColor
        } else {
            startColor = selectedColor
            endColor = unselectedColor
        }
        return argbEvaluator.evaluate(offset, startColor, endColor) as Int
    }

    companion object {
        private const val TAG = "CM.OrderTitleStrip"
    }
}
