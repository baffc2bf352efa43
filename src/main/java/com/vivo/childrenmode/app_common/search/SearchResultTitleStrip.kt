/*
 * Drives a two-tab title strip, with video at 0 and audio at 1, and an indicator bar that slides
 * under the selected title. onFinishInflate measures each tab slot as half the screen width minus
 * the start margin, then centres the indicator in the first slot with a left margin. Moving to tab
 * n then means translationX = n × slot width. updateSelection animates the bar on taps, while
 * onPageScrolled moves it and cross-fades the title colours straight from pager scroll callbacks.
 * mCurrentId is the state every path shares, and onConfigurationChanged recomputes the geometry
 * and animates the bar back under it.
 */
package com.vivo.childrenmode.app_common.search

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.childrenmode.common.util.DeviceUtils as DensityUtils
import com.vivo.childrenmode.common.util.DeviceUtils as DeviceModeUtils
import com.vivo.childrenmode.app_common.R

class SearchResultTitleStrip : RelativeLayout {

    var mTitleVideo: TextView? = null
    var mTitleAudio: TextView? = null
    private var indicatorView: View? = null

    /**
     * Width of one tab slot in pixels, and the distance the indicator travels per tab; mSnap
     * centres the bar inside a slot and mLeft is the strip's start margin.
     */
    var mTitleWidth = 0
    var mSnap = 0
    var mLeft = 0
    var indicatorWidth = 0

    /**
     * Index of the selected tab, 0 for video and 1 for audio; animateIndicatorTo compares against
     * it, so it is updated only after the animation is started.
     */
    var mCurrentId = 0

    private var indicatorAnimator: ObjectAnimator? = null

    private val selectedColor = resources.getColor(R.color.search_result_strip_color)
    private val unselectedColor = resources.getColor(R.color.search_result_title_not_selected)
    private val argbEvaluator = ArgbEvaluator()

    companion object {
        const val ANIM_DURATION = 250L
        const val INIT_POSITION = 0
        const val INIT_POSITION_AUDIO = 1
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        mTitleVideo = findViewById(R.id.mTitleVideo)
        mTitleAudio = findViewById(R.id.mTitleAudio)
        indicatorView = findViewById(R.id.mSearchIndicator)
        mLeft = resources.getDimensionPixelSize(R.dimen.search_title_margin_start)
        mTitleWidth = DensityUtils.getScreenWidth(context) / 2 - mLeft
        indicatorWidth = resources.getDimensionPixelSize(R.dimen.search_indicator_width)
        // Example: a 1080 px screen with a 40 px margin gives a 500 px slot; a 60 px indicator
        // then gets mSnap 220 and a left margin of 260, which centres it under the first title.
        mSnap = (mTitleWidth - indicatorWidth) / 2
        val snap = mLeft + mSnap
        val disParam: MarginLayoutParams = indicatorView?.layoutParams as MarginLayoutParams
        disParam.leftMargin = snap
        // mCurrentId is still 0 on first inflation, so this only sets the selected states and the
        // indicator is not animated.
        updateSelection(INIT_POSITION)
    }

    fun selectTab(position: Int) {
        // Re-runs the inflation setup to refresh the geometry, which also resets the selection to
        // tab 0 before the requested tab is applied; the second animation cancels the first.
        onFinishInflate()
        updateSelection(position)
    }

    fun updateSelection(position: Int) {
        mTitleVideo!!.isSelected = position == INIT_POSITION
        mTitleAudio!!.isSelected = position == INIT_POSITION_AUDIO
        // Runs before mCurrentId changes because animateIndicatorTo skips the move when the target
        // equals the current id.
        animateIndicatorTo(position)
        mCurrentId = position
    }

    fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        // A zero pixel offset means the pager has settled on a page, so the bar snaps into place
        // and both titles take solid colours.
        if(offsetPixels == 0){
            mCurrentId = position
            indicatorView!!.translationX = mTitleWidth * position.toFloat()
            mTitleVideo!!.setTextColor(if (mCurrentId == INIT_POSITION) selectedColor else unselectedColor)
            mTitleAudio!!.setTextColor(if (mCurrentId == INIT_POSITION_AUDIO) selectedColor else unselectedColor)
        }else {
            // Mid-swipe between pages 0 and 1 the offset goes from 0 to 1, so the bar tracks the
            // finger across one slot width.
            indicatorView!!.translationX = mTitleWidth * offset
            // Leaving video (id 0, position 0) makes forward false, so video fades from selected
            // to unselected as the offset grows while audio fades in. Returning from audio uses 1
            // - offset, so each end shows the same colours.
            mTitleVideo!!.setTextColor(evaluateColor(offset, mCurrentId == INIT_POSITION_AUDIO, mCurrentId > position))
            mTitleAudio!!.setTextColor(evaluateColor(offset, mCurrentId == INIT_POSITION, mCurrentId > position))
        }
    }

    fun animateIndicatorTo(newId: Int) {
        if (newId == mCurrentId) return

        // Stops any running move so two animators do not fight; starting from the current
        // translationX lets an interrupted move carry on smoothly.
        indicatorAnimator?.cancel()

        val target = mTitleWidth * newId
        indicatorAnimator = ObjectAnimator.ofFloat(
            indicatorView,
            "translationX",
            indicatorView!!.translationX,
            target.toFloat()
        )
        indicatorAnimator!!.duration = ANIM_DURATION
        indicatorAnimator!!.start()
    }

    /**
     * fromSelected true blends unselected toward selected, and false the reverse; forward flips
     * progress to 1 - fraction because the pager offset runs backwards when swiping to a lower
     * page.
     */
    private fun evaluateColor(fraction: Float, fromSelected: Boolean, forward: Boolean): Int {
        val startColor: Int
        val endColor: Int
        if (fromSelected) {
            startColor = unselectedColor
            endColor = selectedColor
        } else {
            startColor = selectedColor
            endColor = unselectedColor
        }
        val progress = if (forward) 1 - fraction else fraction
        return argbEvaluator.evaluate(progress, startColor, endColor) as Int
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Cancels any move first because the slot width below is about to change.
        indicatorAnimator?.cancel()
        val layout = this.findViewById<LinearLayout>(R.id.mSearchTitle)
        val dis = layout.layoutParams as MarginLayoutParams
        // Re-reads the margin from resources so the title row picks up the dimension for the new
        // configuration.
        dis.marginStart = layout.resources.getDimensionPixelOffset(R.dimen.search_title_margin_start)
        dis.marginEnd = layout.resources.getDimensionPixelOffset(R.dimen.search_title_margin_start)
        layout.layoutParams = dis

        if (DeviceModeUtils.isFoldableDevice(context)) {
            mLeft = resources.getDimensionPixelSize(R.dimen.search_title_margin_start)
            mTitleWidth = DensityUtils.getScreenWidth(context) / 2 - mLeft
            mSnap = (mTitleWidth - indicatorWidth) / 2
            // On foldables, only the two standard orientations move the indicator's base margin;
            // the animation below runs either way.
            if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                    || newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                val snap = mLeft + mSnap
                val disParam: MarginLayoutParams = indicatorView?.layoutParams as MarginLayoutParams
                disParam.leftMargin = snap
            }
            // Animates from wherever the bar is to the selected tab at the new slot width, using
            // the animator's default duration rather than ANIM_DURATION.
            val target = mTitleWidth * mCurrentId
            indicatorAnimator = ObjectAnimator.ofFloat(
                indicatorView,
                "translationX",
                indicatorView!!.translationX,
                target.toFloat()
            )
            indicatorAnimator!!.start()
        } else {
            mLeft = resources.getDimensionPixelSize(R.dimen.search_title_margin_start)
            mTitleWidth = DensityUtils.getScreenWidth(context) / 2 - mLeft
            mSnap = (mTitleWidth - indicatorWidth) / 2
            val snap = mLeft + mSnap
            val disParam: MarginLayoutParams = indicatorView?.layoutParams as MarginLayoutParams
            disParam.leftMargin = snap
            val target = mTitleWidth * mCurrentId
            indicatorAnimator = ObjectAnimator.ofFloat(
                indicatorView,
                "translationX",
                indicatorView!!.translationX,
                target.toFloat()
            )
            indicatorAnimator!!.start()
        }
    }
}
