/*
 * Draws a row of tab titles with a sliding indicator under them and keeps both in step with a
 * ViewPager or ViewPager2. onFinishInflate collects the title TextViews, wires their clicks and
 * works out the distance between indicator positions. While the pager is dragged, onPageScrolled
 * moves the indicator and blends the title colours by the scroll offset. selectTab and title
 * clicks instead move the indicator straight to a tab, with an optional animation. The clickTitle
 * flag, shared by onClick, onPageScrolled, selectTab and the animator's end listener, decides
 * which of these two paths drives the strip at any moment.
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

import com.vivo.childrenmode.util.LogUtil2 as LogUtils
import com.vivo.childrenmode.app_mine.R

class RecordTitleStrip : RelativeLayout, View.OnClickListener {
    companion object {
        private const val TAG = "CM.RecordTitleStrip"

    }


    private var indicator: View? = null
    private var viewPager: ViewPager? = null
    private var viewPager2: ViewPager2? = null
    /**
     * Index into titleViews of the tab treated as current; selectTab and onPageScrolled both
     * rewrite it, and it must stay within titleViews.
     */
    private var currentIndex: Int= 0
    private var indicatorAnimator: ObjectAnimator? = null

    private var minClickSize: Int = 0


    private val selectedColor = resources.getColor(R.color.pad_record_strip_selected_color)
    private val unselectedColor = resources.getColor(R.color.pad_record_strip_unselected_color)
    private val argbEvaluator: ArgbEvaluator = ArgbEvaluator()

    /**
     * The translationX last aimed at, always tabSpacing times a tab index; the animator's end
     * listener snaps to it.
     */
    private var targetTranslation: Int = 0
    /**
     * Set by a title click that changes the pager page and cleared when the indicator animation
     * ends; while it is set, onPageScrolled does nothing.
     */
    private var clickTitle: Boolean = false
    private var tabSpacing: Int = 0
    private val titleViews = ArrayList<TextView>()
    /**
     * onClick calls this with 0 for the video title and 24 for the audio title, and not at all for
     * any other view.
     */
    var mTabClickedLambda: (Int) -> Unit = {}

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
        indicator = findViewById<View>(R.id.mRecordIndicator)

        val linearLayout = findViewById<LinearLayout>(R.id.mRecordStripTitle)
        val count: Int = linearLayout.childCount
        // Child order sets the tab index, and every child is cast to TextView, so a child of
        // another type throws ClassCastException.
        for (i in 0 until count) {
            val child: View = linearLayout.getChildAt(i)
            (child as TextView).setOnClickListener(this)
            titleViews.add(child)
        }

        minClickSize = context.resources.getDimensionPixelSize(R.dimen.pad_click_area_min_size)
        val dimensionPixelSize =
            context.resources.getDimensionPixelSize(R.dimen.pad_record_strip_title_gap)
        // For example, a 48 px click size and a 16 px gap give tabSpacing 64, so tab 2 sits at
        // translationX 128.
        tabSpacing = minClickSize + dimensionPixelSize
        // Centres the indicator inside the first title's click area: a 24 px indicator in a 48 px
        // area gets a left margin of 12.
        val indicatorSize =
            context.resources.getDimensionPixelSize(R.dimen.pad_record_strip_indicator_width)
        (indicator?.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
            (minClickSize - indicatorSize)/2
        // currentIndex is still 0 here, so this only colours the first title; animateIndicatorTo
        // returns without moving anything.
        selectTab(0, false)
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }

    fun setViewPager(viewPager2: ViewPager2) {
        this.viewPager2 = viewPager2
    }


    fun selectTab(position: Int, smoothScroll: Boolean) {
        LogUtils.debug(TAG, "onPagedSelected num:" + position + " mCurrentNum:" + currentIndex + " mClickTitle=" + this.clickTitle)
        // A smooth selection that did not come from a click is ignored, because onPageScrolled
        // already follows the swipe.
        if (smoothScroll && !this.clickTitle) {
            return
        }
        // The old tab is recoloured before currentIndex is overwritten, and animateIndicatorTo
        // still needs the old value to spot a no-op.
        titleViews[currentIndex].setTextColor(unselectedColor)
        titleViews[position].setTextColor(selectedColor)
        animateIndicatorTo(position, smoothScroll)
        currentIndex = position
    }

    fun onPageScrolled(position: Int, positionOffset: Float, state: Int) {
        if (clickTitle) {
            return
        }
        var positionOffset: Float = positionOffset
        // State 0 is the pager's idle state; any other state means it is dragging or settling.
        if (state != 0) {
            // 获取tab偏移距离+滑动距离
            var sign = 1
            // Going back from tab 1 with position 0 and offset 0.3, the offset becomes 0.7, so the
            // indicator sits at (1 - 0.7) × tabSpacing and tab 1 fades 70% toward unselected.
            if (currentIndex > position) {
                sign = -1
                positionOffset = 1 - positionOffset
                // A jump back of more than one tab, such as from 3 to position 1, first pulls
                // currentIndex to 2, next to the page being scrolled.
                if (currentIndex - position > 1) {
                    currentIndex = position + 1
                }
            } else if (currentIndex < position) {
                currentIndex = position
            }
            indicator!!.setTranslationX((currentIndex + (sign * positionOffset)) * tabSpacing)
            // tab颜色变化
            titleViews[currentIndex].setTextColor(evaluateTabColor(positionOffset, false))
            // The neighbour is the next tab going forward and the previous tab going back, never
            // below 0; past the last tab there is none. It fades towards the selected colour
            // while the current tab fades away.
            titleViews.getOrNull(Math.max(if (currentIndex == position) currentIndex + 1 else currentIndex - 1, 0))?.setTextColor(
                evaluateTabColor(
                    positionOffset,
                    true
                )
            )
            return
        }
        // When idle, the colours are reset only if the page changed, and the indicator snaps to
        // the exact slot without blending.
        if (currentIndex != position) {
            setSelectedColor(position)
        }
        currentIndex = position
        targetTranslation = tabSpacing * position
        indicator!!.setTranslationX(targetTranslation.toFloat())
    }


    private fun setSelectedColor(position: Int) {
        for (index in 0 until titleViews.size) {
            if (position == index) {
                titleViews[index].setTextColor(selectedColor)
            } else {
                titleViews[index].setTextColor(unselectedColor)
            }
        }
    }

    /**
     * Animates from wherever the indicator is now, so it can start mid-swipe; with animate false
     * it jumps straight to the slot.
     */
    private fun animateIndicatorTo(position: Int, animate: Boolean) {
        if (position == currentIndex) {
            return
        }

        targetTranslation = tabSpacing * position
        if (animate) {
            // Cancelling stops two animators from both writing translationX; the old end listener
            // goes first, so the cancel neither snaps the indicator nor ends click mode.
            indicatorAnimator?.removeAllListeners()
            if (indicatorAnimator != null) indicatorAnimator!!.cancel()
            indicatorAnimator =
                ObjectAnimator.ofFloat(indicator, "translationX", indicator!!.translationX, targetTranslation.toFloat())
            indicatorAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // Finishing the animation is what ends click mode, so swipe tracking in
                // onPageScrolled resumes only after this point.
                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.debug(TAG, "done snap TranslationX=" + indicator!!.translationX + " distance=" + targetTranslation)
                    clickTitle = false
                    indicator!!.translationX = targetTranslation.toFloat()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            indicatorAnimator?.duration = 250
            indicatorAnimator?.start()
        } else {
            indicator!!.translationX = targetTranslation.toFloat()
        }
    }

    override fun onClick(v: View) {
        var position: Int
        // Any other view falls back to position 0 without invoking the callback.
        if (v.id == R.id.mVideoRecordStripTitle) {
            position = 0
            mTabClickedLambda(0)
        } else if (v.id == R.id.mAudioRecordStripTitle) {
            position = 1
            mTabClickedLambda(24)
        } else {
            position = 0
        }
        if (viewPager != null) {
            // The flag is raised only when the page will really change; otherwise no indicator
            // animation would start whose end listener clears it.
            if (viewPager!!.currentItem != position) clickTitle = true
            viewPager!!.currentItem = position
        }

        if (viewPager2 != null) {
            if (viewPager2!!.currentItem != position) clickTitle = true
            viewPager2!!.currentItem = position
        }

    }

    /**
     * With a fraction of 0 this returns the start colour: selected for the tab fading out,
     * unselected for the tab fading in.
     */
    private fun evaluateTabColor(fraction: Float, selected: Boolean):Int {
        val startColor = if (selected) unselectedColor else selectedColor
        val endColor = if (selected) selectedColor else unselectedColor
        return argbEvaluator.evaluate(fraction, startColor, endColor) as Int
    }
}
