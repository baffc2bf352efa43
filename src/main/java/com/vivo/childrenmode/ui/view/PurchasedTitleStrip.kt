/*
 * Drives a two-tab header: a pair of titles plus an indicator bar that follows a pager.
 * onFinishInflate sizes each title slot as half the screen minus a start margin and centres the
 * indicator under the first title. From then on the indicator moves by slot widths through
 * translationX. select animates between settled tabs, while onPageScrolled tracks a drag, moving
 * the bar in proportion and blending the title colors. Both share currentPosition, the tab last
 * settled on.
 */
package com.vivo.childrenmode.ui.view

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class PurchasedTitleStrip : RelativeLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    var mTitleLearning: TextView? = null
    var mTitleLearned: TextView? = null
    var mTitleWidth = 0
    var mSnap = 0
    private var indicator: View? = null
    private var currentPosition = 0
    private var indicatorAnimator: ObjectAnimator? = null

    // 颜色插值器
    private val argbEvaluator = ArgbEvaluator()
    private val selectedColor = resources.getColor(R.color.order_strip_color)
    private val unselectedColor = resources.getColor(R.color.purchased_title_not_selected)

    override fun onFinishInflate() {
        super.onFinishInflate()

        mTitleLearning = findViewById(R.id.purchased_title_learning)
        mTitleLearned = findViewById(R.id.purchased_title_learned)
        indicator = findViewById(R.id.mPurchasedIndicator)

        // 计算指示器位置
        val titleMarginStart = resources.getDimensionPixelSize(R.dimen.order_title_margin_start)
        mTitleWidth = DeviceUtils.ButtonStyler.getScreenWidth(context) / 2 - titleMarginStart
        val indicatorWidth = resources.getDimensionPixelSize(R.dimen.purchased_indicator_width)
        // Example: a 1080 px screen and a 40 px margin give a 500 px slot. A 60 px indicator then
        // gets mSnap 220 and leftMargin 260.
        mSnap = (mTitleWidth - indicatorWidth) / 2
        val start = titleMarginStart + mSnap
        val params = indicator?.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = start

        // currentPosition is still 0 here, so this only sets the selection and starts no
        // animation.
        select(0)
    }

    fun select(position: Int) {
        mTitleLearning!!.isSelected = position == 0
        mTitleLearned!!.isSelected = position == 1
        // This must run before currentPosition is updated, because animateIndicator compares
        // against the old value.
        animateIndicator(position)
        currentPosition = position
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // A zero pixel offset means the pager has settled, so the bar snaps to the page and the
        // colors are set outright.
        if (positionOffsetPixels == 0) {
            currentPosition = position
            indicator!!.translationX = (mTitleWidth * position).toFloat()
            mTitleLearning!!.setTextColor(if (currentPosition == 0) selectedColor else unselectedColor)
            mTitleLearned!!.setTextColor(if (currentPosition == 1) selectedColor else unselectedColor)
        } else {
            // Mid-scroll, the bar's place depends only on the offset: it sits that fraction of one
            // slot width from the first title.
            indicator!!.translationX = mTitleWidth * positionOffset
            // A title moves toward the selected color when it is not the current one. When
            // scrolling back (current above position), the offset is inverted so the fraction
            // still measures progress away from the current page.
            mTitleLearning!!.setTextColor(blendColor(positionOffset, currentPosition == 1, currentPosition > position))
            mTitleLearned!!.setTextColor(blendColor(positionOffset, currentPosition == 0, currentPosition > position))
        }
    }

    fun animateIndicator(position: Int) {
        if (position == currentPosition) return
        // Cancelling leaves the bar where the old animation stopped, and the new animation starts
        // from there.
        if (indicatorAnimator != null) indicatorAnimator!!.cancel()
        val targetX = (mTitleWidth * position).toFloat()
        indicatorAnimator = ObjectAnimator.ofFloat(indicator, "translationX", indicator!!.translationX, targetX)
        indicatorAnimator!!.duration = 250
        indicatorAnimator!!.start()
    }

    /**
     * Example: current 1, position 0 and offset 0.7 give the first title increase true and
     * fraction 0.3. Its color is then 30 percent of the way from unselected to selected.
     */
    private fun blendColor(fraction: Float, increase: Boolean, isPositionEqualCurrentPosition: Boolean): Int {
        var currentColor: Int
        var nextColor: Int
        if (increase) {
            currentColor = unselectedColor
            nextColor = selectedColor
        } else {
            currentColor = selectedColor
            nextColor = unselectedColor
        }
        var realFraction = fraction
        if (isPositionEqualCurrentPosition) {
            realFraction = 1 - fraction
        }
        return argbEvaluator.evaluate(realFraction, currentColor, nextColor) as Int
    }
}
