/*
 * Drives the collection screen's two-tab title strip, with video at 0 and audio at 1, whose
 * indicator bar sits centred under a half-screen slot and slides by translationX. updateLayout
 * computes the slot width and the centring margin, choosing the indicator width by device type. It
 * can also resize the bar and re-place it under a given tab. selectTab handles taps with an
 * animated move, while onPageScrolled follows pager scrolling and cross-fades the title colours;
 * both record the tab in currentPosition.
 */
package com.vivo.childrenmode.app_mine.mycollection

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.vivo.childrenmode.common.util.DeviceUtils as DensityUtils
import com.vivo.childrenmode.common.util.DeviceUtils as DeviceModeUtils
import com.vivo.childrenmode.app_mine.R

class CollectionTitleStrip : RelativeLayout {

    var mTitleVideo: TextView? = null
    var mTitleAudio: TextView? = null
    private var indicatorView: View? = null

    var mTitleWidth = 0
    var mSnap = 0
    /**
     * Selected tab index; animateIndicatorTo reads it before selectTab overwrites it.
     */
    private var currentPosition = 0

    private var indicatorAnimator: ObjectAnimator? = null

    private val selectedColor = resources.getColor(R.color.order_strip_color)
    private val unselectedColor = resources.getColor(R.color.purchased_title_not_selected)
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
        indicatorView = findViewById(R.id.mCollectIndicator)
        // With default arguments this only computes the geometry; the width change and the
        // reselection need isNeedUpdate.
        updateLayout()
        // currentPosition starts at 0, so on inflation this only marks the video title selected,
        // without animating.
        selectTab(INIT_POSITION)
    }

    fun updateLayout(isNeedUpdate: Boolean = false, position: Int = 0) {
        // Resets the bar to the first slot, which is why a later reselection must animate even to
        // the same tab.
        indicatorView?.translationX = 0f
        if (isNeedUpdate) {
            if (DeviceModeUtils.isNexDevice(context)) {
                findViewById<View>(R.id.mCollectIndicator)?.apply {
                    val lp = layoutParams as MarginLayoutParams
                    lp.width = this@CollectionTitleStrip.context.resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_nex)
                    layoutParams = lp
                }
            } else {
                findViewById<View>(R.id.mCollectIndicator)?.apply {
                    val lp = layoutParams as MarginLayoutParams
                    lp.width = this@CollectionTitleStrip.context.resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_normal)
                    layoutParams = lp
                }
            }
        }
        // Example: a 1080 px screen gives a 540 px slot; a 60 px indicator gets mSnap 240, and tab
        // 1 sits at translationX 540.
        mTitleWidth = DensityUtils.getScreenWidth(context) / 2
        val indicatorWidth = if (DeviceModeUtils.isNexDevice(context)) {
                        resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_nex)
                    } else {
                        resources.getDimensionPixelSize(R.dimen.purchased_indicator_width_normal)
                    }
        mSnap = (mTitleWidth - indicatorWidth) / 2
        val disParam: MarginLayoutParams = indicatorView?.layoutParams as MarginLayoutParams
        disParam.leftMargin = mSnap
        // skipIfSame false forces the animation back from the reset position even when position
        // equals currentPosition.
        if (isNeedUpdate) selectTab(position, false)
    }

    fun selectTab(position: Int, skipIfSame: Boolean = true) {
        mTitleVideo!!.isSelected = position == INIT_POSITION
        mTitleAudio!!.isSelected = position == INIT_POSITION_AUDIO
        animateIndicatorTo(position, skipIfSame)
        currentPosition = position
    }

    fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        // A zero pixel offset means the pager has settled, so the bar snaps to its slot and the
        // titles get solid colours; otherwise the offset drives the bar and the colour blend.
        if (offsetPixels == 0) {
            currentPosition = position
            indicatorView!!.translationX = mTitleWidth * position.toFloat()
            mTitleVideo!!.setTextColor(if (currentPosition == INIT_POSITION) selectedColor else unselectedColor)
            mTitleAudio!!.setTextColor(if (currentPosition == INIT_POSITION_AUDIO) selectedColor else unselectedColor)
        } else {
            indicatorView!!.translationX = mTitleWidth * offset
            mTitleVideo!!.setTextColor(evaluateColor(offset, currentPosition == INIT_POSITION_AUDIO, currentPosition > position))
            mTitleAudio!!.setTextColor(evaluateColor(offset, currentPosition == INIT_POSITION, currentPosition > position))
        }
    }

    fun animateIndicatorTo(position: Int, skipIfSame: Boolean) {
        if (skipIfSame && position == currentPosition) return
        // Cancels a running move and starts from the current translationX, so an interrupted move
        // carries on smoothly over 250 ms.
        indicatorAnimator?.cancel()
        indicatorAnimator = ObjectAnimator.ofFloat(indicatorView,
            "translationX",
            indicatorView!!.translationX,
            (mTitleWidth * position).toFloat())
        indicatorAnimator!!.duration = ANIM_DURATION
        indicatorAnimator!!.start()
    }

    /**
     * fromSelected true blends from unselected to selected, and false the reverse. forward is set
     * when leaving a higher tab and uses 1 - fraction because the offset falls as the swipe goes
     * back; offset 0.25 from tab 1 gives progress 0.75.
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
}
