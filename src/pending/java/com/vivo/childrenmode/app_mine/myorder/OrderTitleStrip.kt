/*
 * Draws a four-slot order title bar with an indicator view that slides under the selected title,
 * each slot a quarter of the screen wide. Titles are the TextView children of the title layout,
 * matched by index to the pages of an attached ViewPager or ViewPager2. A title click sets
 * clickTitle and moves the pager; while the flag is set, onPageScrolled ignores scroll progress
 * and selectPage snaps the indicator and reports the tab. The flag is cleared only when
 * onPageScrolled sees state 1, which ViewPager and ViewPager2 both use for a user drag, so after a
 * click, selectPage keeps control of the indicator until the next drag.
 */
package com.vivo.childrenmode.app_mine.myorder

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

import com.vivo.childrenmode.common.util.DeviceUtils as DensityUtils
import com.vivo.childrenmode.common.util.DeviceUtils as DeviceModeUtils
import com.vivo.childrenmode.util.LogUtil2 as LogUtils
import com.vivo.childrenmode.app_mine.PlayRecordUtilities
import com.vivo.childrenmode.app_mine.R

import kotlin.math.max

class OrderTitleStrip : RelativeLayout, View.OnClickListener {

    private var indicator: View? = null

    /**
     * Only read in onClick, which moves whichever pager is set; if both are set, both go to the
     * clicked index.
     */
    private var viewPager: ViewPager? = null
    private var viewPager2: ViewPager2? = null

    /**
     * Index of the title treated as selected; it changes on a snap, on a settled scroll, or
     * mid-scroll once the pager crosses into another page.
     */
    private var currentPosition = 0
    private var animator: ObjectAnimator? = null
    private var pageWidth = 0
    /**
     * Pixel target of the last snap or settled scroll, also read by the animation end callback.
     */
    private var offset = 0
    /**
     * True after a click on a title that changes the page; it makes onPageScrolled skip scroll
     * progress and lets selectPage move the indicator.
     */
    private var clickTitle = false

    /**
     * 标题布局
     */
    private lateinit var titleLayout: LinearLayout

    /**
     * 标题view的集合
     */
    private val titleViews = ArrayList<TextView>()

    /**
     * 标题选中的颜色
     */
    private val selectedColor = resources.getColor(R.color.order_strip_color)

    /**
     * 标题未选中的颜色
     */
    private val unselectedColor = resources.getColor(R.color.purchased_title_not_selected)

    //动画变化相应颜色的色值
    private val argbEvaluator = ArgbEvaluator()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
        indicator = findViewById(R.id.order_indicator)
        titleLayout = findViewById<LinearLayout>(R.id.text_title)
        val childCount = titleLayout.childCount
        for (i in 0 until childCount) {
            // Each child must be a TextView or the cast throws; its child index is its page index.
            val view = titleLayout.getChildAt(i) as TextView
            view.setOnClickListener(this)
            titleViews.add(view)
        }
        // Runs first so pageWidth and the margin are ready; with clickTitle still false,
        // selectPage(0, false) only colors the first title.
        updateIndicator()
        selectPage(0, false)
    }

    /**
     * 修改标题后，调用此方法更新indicator
     *
     * @param refresh  是否刷新indicator的位置，设置当前页为当前的item
     * @param position 当前页为该position所表示的item
     */
    fun updateIndicator(refresh: Boolean = false, position: Int = 0) {
        // Back to the first slot; only a refresh call moves it on to position.
        if (null != indicator) {
            indicator!!.translationX = 0f
        }
        // 更新indicator的宽度
        if (DeviceModeUtils.isEInkProduct(context)) {
            if (null != indicator) {
                val lp = indicator!!.layoutParams as ViewGroup.MarginLayoutParams
                lp.width = resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_nex)
                indicator!!.layoutParams = lp
            }
        } else {
            if (null != indicator) {
                val lp = indicator!!.layoutParams as ViewGroup.MarginLayoutParams
                lp.width = resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_normal)
                indicator!!.layoutParams = lp
            }
        }
        // Example: a 1080 px screen gives pageWidth 270, so a 60 px indicator gets leftMargin 105,
        // centered in slot 0, and page 3 needs translationX 810.
        pageWidth = DensityUtils.getScreenWidth(context) / 4
        val indicatorWidth = if (DeviceModeUtils.isEInkProduct(context)) {
            resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_nex)
        } else {
            resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_normal)
        }
        if (null != indicator) {
            val lp = indicator!!.layoutParams as ViewGroup.MarginLayoutParams
            lp.leftMargin = (pageWidth - indicatorWidth) / 2
            // Assigning the params back makes the view request a layout with the new margin.
            indicator!!.layoutParams = lp
        }
        // 根据指定的位置，选中该位置的item
        if (refresh) {
            selectPage(position, false, false)
        }
    }

    /**
     * 设置与当前TitleStrip有关的ViewPager
     *
     * @param viewPager viewPager
     */
    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }

    /**
     * 设置与当前TitleStrip有关的ViewPager
     *
     * @param viewPager viewPager2
     */
    fun setViewPager(viewPager: ViewPager2) {
        this.viewPager2 = viewPager
    }

    /**
     * 选中指定的页面，并显示相应的title的色彩
     *
     * @param num          指定页面的位置，从0开始
     * @param refresh      是否以动画移动indicator
     * @param showIndicate false表示不论是否点击了标题都移动indicator
     */
    fun selectPage(num: Int, refresh: Boolean, showIndicate: Boolean = true) {
        LogUtils.i("CM.OrderTitleStrip", "onPagedSelected num:$num mCurrentNum:$currentPosition mClickTitle=$clickTitle")
        // Titles are always recolored, even when the early return below leaves the indicator and
        // currentPosition untouched for onPageScrolled.
        titleViews[currentPosition].setTextColor(unselectedColor)
        titleViews[num].setTextColor(selectedColor)

        val ct = clickTitle
        if (!showIndicate) {
            // Forced on only for this call so a refresh can move the indicator with no click, then
            // restored from ct.
            clickTitle = true
        }
        if (!clickTitle) {
            return
        }
        snapToPage(num, refresh, showIndicate)
        currentPosition = num
        if (!showIndicate) {
            clickTitle = ct
        }
        // Reached only when the snap path runs; the tab is reported one-based, so page 0 is
        // reported as "1".
        PlayRecordUtilities.reportOrderTab((num + 1).toString())
    }

    /**
     * 滚动过程中的Title的变化
     *
     * @param position             当前标题位置
     * @param positionOffset       正在滚动的百分比
     * @param positionOffsetPixels 正在滚动的像素数量
     * @param state                当前viewPager的状态
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int, state: Int) {
        // A drag hands control back to scroll tracking, so clicks stop blocking it from this
        // point.
        if (state == 1) {
            clickTitle = false
        }
        if (clickTitle) {
            return
        }
        var positionOffset = positionOffset   // 使其可修改
        // Zero pixels means the pager has settled on position: recolor all titles if it changed
        // and place the indicator exactly.
        if (positionOffsetPixels == 0) {
            if (currentPosition != position) {
                setSelectedColor(position)
            }
            currentPosition = position
            offset = pageWidth * position
            indicator!!.translationX = offset.toFloat()
        } else {
            var toward = 1
            // The pager reports the page left of the gap, so moving back flips the offset to count
            // progress away from currentPosition and clamps longer jumps to position + 1. Example:
            // currentPosition 2, position 1, offset 0.4 becomes 0.6, giving (2 - 0.6) * 270 = 378.
            if (currentPosition > position) {
                toward = -1
                positionOffset = 1 - positionOffset
                if (currentPosition - position > 1) {
                    currentPosition = position + 1
                }
            } else if (currentPosition < position) {
                currentPosition = position
            }
            indicator!!.translationX = (currentPosition + toward * positionOffset) * pageWidth
            titleViews[currentPosition].setTextColor(evaluateColor(positionOffset, false))
            // The neighbor fades in: the next title when moving forward, the previous one (not
            // below 0) when moving back.
            titleViews[max(if (currentPosition == position) currentPosition + 1 else currentPosition - 1, 0)]
                    .setTextColor(evaluateColor(positionOffset, true))
        }
    }

    /**
     * 将当前标题页面目录项标题的颜色变为选中颜色，其他的标题颜色变为未选中颜色
     *
     * @param position 当前的页面
     */
    private fun setSelectedColor(position: Int) {
        val size = titleViews.size
        for (i in 0 until size) {
            if (position == i) {
                titleViews[i].setTextColor(selectedColor)
            } else {
                titleViews[i].setTextColor(unselectedColor)
            }
        }
    }

    /**
     * 与viewPager结合使用，（可经过动画效果）移动到指定的item
     *
     * @param position   目的item的位置
     * @param isAnim     是否使用动画
     * @param isSelected true表示已在该位置时不再移动indicator
     */
    private fun snapToPage(position: Int, isAnim: Boolean, isSelected: Boolean) {
        if (isSelected && position == currentPosition) {    // 已在该位置，不执行滚动
            return
        }
        // Example: position 2 gives offset 540 px with pageWidth 270.
        offset = pageWidth * position
        if (isAnim) {
            if (null != animator) {
                // Listeners are removed before cancel so the old end callback cannot jump the
                // indicator before the new animation starts from its current translationX.
                animator!!.removeAllListeners()
                animator!!.cancel()
            }
            val curTranslationX = indicator!!.translationX
            animator = ObjectAnimator.ofFloat(indicator, "translationX",
                    curTranslationX, offset.toFloat())
            animator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.i("CM.OrderTitleStrip", "done snap TranslationX=" + indicator!!.translationX + " distance=" + offset)
                    // Pins the exact target; unlike a drag, this does not clear clickTitle.
                    indicator!!.translationX = offset.toFloat()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator!!.duration = 250
            animator!!.start()
        } else {
            indicator!!.translationX = offset.toFloat()
        }
    }

    override fun onClick(v: View) {
        var pos = 0
        // Ids not listed fall back to page 0.
        when (v.id) {
            R.id.order_all -> {
                pos = 0
            }

            R.id.order_notpaid -> {
                pos = 1
            }

            R.id.order_paid -> {
                pos = 2
            }

            R.id.order_cancel -> {
                pos = 3
            }
        }
        if (viewPager != null) {
            // Set only when the page really changes, so the pager's own scroll callbacks are
            // skipped.
            if (viewPager?.currentItem != pos) clickTitle = true
            viewPager?.currentItem = pos
        }
        if (viewPager2 != null) {
            if (viewPager2?.currentItem != pos) clickTitle = true
            viewPager2?.currentItem = pos
        }
    }

    /**
     * 获取动画过程中的相应颜色的值
     *
     * @param fraction positionOffset
     * @param flag     false:渐变到未选中色  true:渐变到选中色
     * @return 变化过程中相应的颜色值
     */
    private fun evaluateColor(fraction: Float, flag: Boolean): Int {
        return if (flag) {
            // Example: fraction 0.5 gives the color halfway between the two, per channel.
            argbEvaluator.evaluate(fraction, unselectedColor, selectedColor) as Int
        } else {
            argbEvaluator.evaluate(fraction, selectedColor, unselectedColor) as Int
        }
    }

    companion object
}
