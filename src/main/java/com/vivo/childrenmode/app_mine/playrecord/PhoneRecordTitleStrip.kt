/*
 * Draws a two-slot title bar with an indicator view that slides under the selected title, driven
 * by an attached ViewPager or ViewPager2. Titles are the TextView children of the title layout,
 * indexed in layout order, and each slot is half the screen wide. A title click sets clickTitle
 * and changes the pager's item; while the flag is set, onPageScrolled ignores scroll progress and
 * selectPage animates the indicator instead, clearing the flag when that animation ends. Otherwise
 * onPageScrolled moves the indicator and blends the two title colors as the page is dragged.
 */
package com.vivo.childrenmode.app_mine.playrecord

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
import com.vivo.childrenmode.app_mine.R

import kotlin.math.max

class PhoneRecordTitleStrip : RelativeLayout, View.OnClickListener {

    /**
     * Only read in onClick, which moves whichever pager is set; if both are set, both go to the
     * clicked index.
     */
    private var viewPager: ViewPager? = null
    private var viewPager2: ViewPager2? = null

    /**
     * Index of the title treated as selected, updated by a snap, a settled scroll, or mid-scroll
     * once the pager crosses into another page.
     */
    private var currentPosition = 0
    private var animator: ObjectAnimator? = null
    private var indicator: View? = null
    private var pageWidth = 0
    /**
     * Pixel target of the last snap or settled scroll, read by the animation end callback to place
     * the indicator exactly.
     */
    private var offset = 0
    /**
     * True while a title click drives the pager: scroll progress is then ignored and selectPage
     * may snap. Cleared only when a snap animation ends.
     */
    private var clickTitle = false

    private val titleViews = ArrayList<TextView>()
    private val selectedColor = resources.getColor(R.color.order_strip_color)
    private val unselectedColor = resources.getColor(R.color.purchased_title_not_selected)
    private val argbEvaluator = ArgbEvaluator()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context?, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle)
    constructor(context: Context?, attr: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attr, defStyle, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
        indicator = findViewById(R.id.mRecordIndicator)
        val titleLayout: LinearLayout = findViewById(R.id.mRecordStripTitle)
        val childCount = titleLayout.childCount
        // Each child must be a TextView or the cast throws; its child index becomes its page
        // index.
        for (i in 0 until childCount) {
            val view = titleLayout.getChildAt(i) as TextView
            view.setOnClickListener(this)
            titleViews.add(view)
        }
        // Runs first so pageWidth and the margin are set; with clickTitle still false,
        // selectPage(0, false) only colors the first title.
        updateIndicator()
        selectPage(0, false)
    }

    /**
     * Resets translationX to the first slot; with refresh it also resizes the indicator for E-ink
     * or normal devices and moves it, without animation, to position.
     */
    fun updateIndicator(refresh: Boolean = false, position: Int = 0) {
        indicator?.translationX = 0f
        if (refresh) {
            if (DeviceModeUtils.isEInkProduct(context)) {
                val indicator = findViewById<View>(R.id.mRecordIndicator)
                if (indicator != null) {
                    val lp = indicator.layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = context.resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_nex)
                    indicator.layoutParams = lp
                }
            } else {
                val indicator = findViewById<View>(R.id.mRecordIndicator)
                if (indicator != null) {
                    val lp = indicator.layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = context.resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_normal)
                    indicator.layoutParams = lp
                }
            }
        }
        // Example: a 1080 px screen gives pageWidth 540, so a 60 px indicator gets leftMargin 240,
        // centered in slot 0; page 1 then needs translationX 540.
        pageWidth = DensityUtils.getScreenWidth(context) / 2
        val indicatorWidth = if (DeviceModeUtils.isEInkProduct(context)) {
            resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_nex)
        } else {
            resources.getDimensionPixelSize(R.dimen.order_title_indicator_width_normal)
        }

        val lp = indicator?.layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = (pageWidth - indicatorWidth) / 2
        // 根据指定的位置，选中该位置的item
        if (refresh) {
            selectPage(position, false, false)
        }
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }

    fun setViewPager(viewPager: ViewPager2) {
        this.viewPager2 = viewPager
    }

    /**
     * Always recolors the old and new titles, but moves the indicator and updates currentPosition
     * only when clickTitle is set or showIndicate is false.
     */
    fun selectPage(num: Int, refresh: Boolean, showIndicate: Boolean = true) {
        titleViews[currentPosition].setTextColor(unselectedColor)
        titleViews[num].setTextColor(selectedColor)
        val ct = clickTitle
        // With showIndicate false the flag is forced on for this call only, so the snap runs even
        // with no click, then it is restored from ct.
        if (!showIndicate) {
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
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        var positionOffset = positionOffset   // 使其可修改
        if (clickTitle) {
            return
        }
        // A zero pixel offset means the pager has settled on position.
        if (positionOffsetPixels == 0) {
            if (currentPosition != position) {
                setSelectedColor(position)
            }
            currentPosition = position
            offset = pageWidth * position
            indicator!!.translationX = offset.toFloat()
        } else {
            var toward = 1
            // The pager reports the page left of the gap, so when moving back the offset is
            // flipped to measure progress away from currentPosition, and a jump of over one page
            // is clamped to position + 1. Example: currentPosition 1, position 0, offset 0.25
            // becomes 0.75, giving (1 - 0.75) * 540 = 135.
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
     * Otherwise places the indicator at position * pageWidth, animated from its current spot over
     * 250 ms when isAnim is set.
     */
    private fun snapToPage(position: Int, isAnim: Boolean, isSelected: Boolean) {
        if (isSelected && position == currentPosition) {    // 已在该位置，不执行滚动
            return
        }
        LogUtils.i("CM.RecordTitleStrip", "snapToPage ")
        offset = pageWidth * position
        if (isAnim) {
            if (null != animator) {
                // Listeners go first because cancel would otherwise run the old end callback and
                // clear clickTitle early.
                animator!!.removeAllListeners()
                animator!!.cancel()
            }
            val curTranslationX = indicator!!.translationX
            animator = ObjectAnimator.ofFloat(indicator, "translationX",
                    curTranslationX, offset.toFloat())
            animator!!.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.i("CM.RecordTitleStrip", "done snap TranslationX=" + indicator!!.translationX + " distance=" + offset)
                    clickTitle = false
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
        when (v.id) {
            R.id.mVideoRecordStripTitle -> {
                pos = 0
            }

            R.id.mAudioRecordStripTitle-> {
                pos = 1
            }
        }
        if (viewPager != null) {
            // clickTitle is set only when the page will really change, so the pager's own scroll
            // callbacks are ignored.
            if (viewPager?.currentItem != pos) clickTitle = true
            viewPager?.currentItem = pos
        }
        if (viewPager2 != null) {
            if (viewPager2?.currentItem != pos) clickTitle = true
            viewPager2?.currentItem = pos
        }
    }

    /**
     * With flag true, fraction 0 gives the unselected color and 1 the selected color; with flag
     * false the reverse.
     */
    private fun evaluateColor(fraction: Float, flag: Boolean): Int {
        return if (flag) {
            argbEvaluator.evaluate(fraction, unselectedColor, selectedColor) as Int
        } else {
            argbEvaluator.evaluate(fraction, selectedColor, unselectedColor) as Int
        }
    }

    companion object
}
