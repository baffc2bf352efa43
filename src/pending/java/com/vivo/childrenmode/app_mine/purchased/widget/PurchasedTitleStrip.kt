/*
 * Draws a two-tab title strip whose indicator bar slides between a learning title and a learned
 * title, and whose title colours blend while a pager scrolls. onFinishInflate finds the views,
 * calls refreshIndicator to compute the geometry, then selects tab 0. The indicator keeps a left
 * margin of mSnap and a translationX of mTitleWidth times the tab index. selectTab, onPageScrolled
 * and animateIndicatorTo all share these two values. currentIndex holds the last selected or
 * settled tab, and onPageScrolled compares it with the scroll position to choose the colour
 * direction.
 */
package com.vivo.childrenmode.app_mine.purchased.widget

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.vivo.childrenmode.common.util.DeviceUtils as DensityUtils
import com.vivo.childrenmode.common.util.DeviceUtils as DeviceModeUtils
import com.vivo.childrenmode.app_mine.R

/**
 * Two-tab strip for the learning and learned titles. The indicator moves mTitleWidth per tab.
 */
class PurchasedTitleStrip : RelativeLayout {

    companion object

    private var indicator: View? = null

    var mTitleLearning: TextView? = null
    var mTitleLearned: TextView? = null

    /**
     * Distance in pixels between the two tab positions, set by refreshIndicator. Tab 1 sits at
     * translationX equal to this value.
     */
    var mTitleWidth = 0
    /**
     * Left margin that centres the indicator under the first title. The second title is reached
     * through translationX, not through the margin.
     */
    var mSnap = 0

    /**
     * Updated by selectTab after it starts the animation, and by onPageScrolled when state is 0.
     */
    private var currentIndex = 0
    private var indicatorAnimator: ObjectAnimator? = null

    /**
     * Both colours are read once, when the view is constructed.
     */
    private val selectedColor = resources.getColor(R.color.order_strip_color)
    private val unselectedColor = resources.getColor(R.color.purchased_title_not_selected)
    private val evaluator = ArgbEvaluator()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun onFinishInflate() {
        super.onFinishInflate()
        mTitleLearning = findViewById(R.id.mTitleLearning)
        mTitleLearned = findViewById(R.id.mTitleLearned)
        indicator = findViewById(R.id.mPurchasedIndicator)

        // Must run before selectTab, because the animation target depends on mTitleWidth.
        refreshIndicator()

        // currentIndex is already 0 and smoothScroll defaults to true, so animateIndicatorTo
        // returns early here. Only the isSelected flags change.
        selectTab(0)
    }


    /**
     * Resets the indicator to tab 0 and recomputes its geometry. On an orientation switch it also
     * resizes the indicator and reselects position.
     */
    fun refreshIndicator(isOrientationModeSwitch:Boolean = false, position: Int = 0) {
        indicator?.translationX = 0F
        if (isOrientationModeSwitch) {
            if (DeviceModeUtils.isNexDevice(context)) {
                // The two branches differ only in which dimension sets the indicator width.
                val indicatorView: View? = findViewById<View>(R.id.mPurchasedIndicator)
                indicatorView?.let {
                    val layoutParams: ViewGroup.MarginLayoutParams = indicatorView.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_nex)
                    indicatorView.layoutParams = layoutParams
                }

            } else {
                val indicatorView: View? = findViewById<View>(R.id.mPurchasedIndicator)
                indicatorView?.let {
                    val layoutParams: ViewGroup.MarginLayoutParams = indicatorView.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_normal)
                    indicatorView.layoutParams = layoutParams
                }
            }
        }

        // For example, a 1080px portrait width gives 540. In landscape, at density 1, a width of
        // 1920 gives (1920 - 80 + 28) / 2 = 934.
        mTitleWidth = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DensityUtils.getScreenWidth(context)/2
        } else {
            (DensityUtils.getScreenWidth(context) - 2 * DensityUtils.dp2px(40) + DensityUtils.dp2px(28)) / 2
        }
        // Chosen the same way as the resize above, so mSnap matches the width just applied.
        val indicatorWidth = if (DeviceModeUtils.isNexDevice(context)) {
            resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_nex)
        } else {
            resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_normal)
        }
        // Centres the indicator under the first title. For example, (540 - 60) / 2 = 240.
        mSnap = (mTitleWidth - indicatorWidth) / 2
        (indicator?.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = mSnap

        if (isOrientationModeSwitch) {
            // Runs the animator from 0, because translationX was just reset.
            selectTab(position, false)
        }
    }


    /**
     * Position 0 or 1 selects exactly one title, and any other value selects neither. currentIndex
     * is updated last, because the early return in animateIndicatorTo compares against the
     * previous index.
     */
    fun selectTab(position: Int, smoothScroll: Boolean = true) {
        mTitleLearning!!.isSelected = position == 0
        mTitleLearned!!.isSelected = position == 1
        animateIndicatorTo(position, smoothScroll)
        currentIndex = position
    }

    fun onPageScrolled(position: Int, positionOffset: Float, state: Int) {
        // With a nonzero state, translationX is mTitleWidth times positionOffset, and position is
        // not added. For example, 540 at offset 0.5 gives 270.
        if (state != 0) {
            // 获取tab偏移距离+滑动距离
            indicator!!.translationX = mTitleWidth * positionOffset
            // tab颜色变化
            mTitleLearning!!.setTextColor(evaluateTabColor(positionOffset, currentIndex == 1, currentIndex > position))
            // From tab 0 at offset 0.3, Learning blends 30% from the selected colour toward the
            // unselected one, and Learned blends the opposite way.
            mTitleLearned!!.setTextColor(evaluateTabColor(positionOffset, currentIndex == 0, currentIndex > position))
        } else {
            // State 0 snaps the indicator and both colours straight to the settled position, with
            // no animation.
            currentIndex = position
            indicator!!.translationX = (mTitleWidth * position).toFloat()
            mTitleLearning!!.setTextColor(if (currentIndex == 0) selectedColor else unselectedColor)
            mTitleLearned!!.setTextColor(if (currentIndex == 1) selectedColor else unselectedColor)
        }
    }

    fun animateIndicatorTo(position: Int, animate: Boolean) {
        // With animate false an animator still runs, even to the same tab. The flag only skips the
        // early return.
        if (animate && position == currentIndex) {
            return
        }
        // Cancelling first means only one animator drives translationX at a time.
        if (indicatorAnimator != null) indicatorAnimator!!.cancel()
        // Measured from the margin baseline, so tab 1 with a mTitleWidth of 540 targets 540.
        val distance = (mTitleWidth * position)
        indicatorAnimator =
            ObjectAnimator.ofFloat(indicator, "translationX", indicator!!.translationX, distance.toFloat())
        indicatorAnimator?.duration = 250
        indicatorAnimator?.start()
    }

    /**
     * When selected is true, the colour blends from unselected to selected. When reverse is true,
     * 1 - fraction is used, so 0.2 becomes 0.8.
     */
    private fun evaluateTabColor(fraction: Float, selected: Boolean, reverse: Boolean): Int {
        val startColor = if (selected) unselectedColor else selectedColor
        val endColor = if (selected) selectedColor else unselectedColor
        return evaluator.evaluate(if (reverse) 1 - fraction else fraction, startColor, endColor) as Int
    }
}
