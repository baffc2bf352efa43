/*
 * Keeps a row of tab titles and a sliding indicator in step with a ViewPager or ViewPager2 handed
 * in through setViewPager, taking the pager's page-selected and page-scrolled arguments through
 * the public methods of the same names. While the user drags, onPageScrolled places the indicator
 * and cross-fades two titles' colours from the live offset. A title tap instead goes through
 * onClick, which moves the pager and sets mClickTitle, so drag tracking is skipped while
 * onPageSelected animates the indicator. mCurrentNum is the selected index shared by all three
 * paths, and a settled indicator sits at mStepDistance times that index.
 */
package com.vivo.childrenmode.app_mine.mycollection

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

class FavorTitleStrip : RelativeLayout, View.OnClickListener {

    companion object {
        private val TAG = "CM.FavorTitleStrip"
    }

    private var mIndicator: View? = null
    /**
     * Index of the highlighted title; onPageScrolled also rewrites it mid-drag to the page the
     * drag is moving away from.
     */
    private var mCurrentNum = 0
    private var mViewPager: ViewPager? = null
    private var mViewPager2: ViewPager2? = null
    private var mIndicatorAnim: ObjectAnimator? = null
    private val titleViews = arrayListOf<TextView>()
    private var mTranslationXOffset = 0
    private var mStepDistance = 0
    /**
     * True from a tap on a different title until the indicator animation ends; while set,
     * onPageScrolled does nothing and onPageSelected acts even on smooth selections.
     */
    private var mClickTitle = false
    private val mSelectedColor = resources.getColor(R.color.order_strip_color)
    private val mUnSelectedColor = resources.getColor(R.color.purchased_title_not_selected)
    private val mColorEvaluator = ArgbEvaluator()

    private var mMinClickSize = 0

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
        mIndicator = findViewById(R.id.favor_indicator)
        findViewById<LinearLayout>(R.id.text_title).apply {
            // Every child of text_title is cast to TextView, and its order in the list is the tab
            // index used by every other method.
            for (index in 0 until childCount) {
                (getChildAt(index) as TextView).apply {
                    setOnClickListener(this@FavorTitleStrip)
                    titleViews.add(this)
                }
            }
        }
        mMinClickSize = context.resources.getDimensionPixelSize(R.dimen.pad_click_area_min_size)
        // Gap between neighbouring indicator positions, e.g. a 16 px margin plus a 48 px click
        // area puts tab 1 at 64 px and tab 2 at 128 px.
        mStepDistance = context.resources.getDimensionPixelSize(R.dimen.favor_strip_title_margin_left) + mMinClickSize
        val indicatorWidth = context.resources.getDimensionPixelSize(R.dimen.order_strip_indicator_width)
        // Centres the indicator within the first minimum-size click area, e.g. a 48 px area and a
        // 20 px indicator give a 14 px margin.
        mIndicator?.layoutParams.apply {
            (this as ViewGroup.MarginLayoutParams).leftMargin = (mMinClickSize - indicatorWidth) / 2
        }
        // Only colours title 0 as selected; the indicator stays put because scrollIndicatorTo
        // returns early while mCurrentNum is still 0.
        onPageSelected(0, false)
    }

    fun setViewPager(viewPager: ViewPager?) {
        mViewPager = viewPager
    }

    fun setViewPager(viewPager2: ViewPager2) {
        mViewPager2 = viewPager2
    }


    fun onPageSelected(position: Int, smoothScroll: Boolean) {
        LogUtils.d(TAG, "onPagedSelected num:$position mCurrentNum:$mCurrentNum mClickTitle=$mClickTitle")
        // A smooth selection that no tap started comes from a swipe that onPageScrolled has
        // already tracked, so it is ignored here.
        if (smoothScroll && !mClickTitle) {
            return
        }
        titleViews[mCurrentNum].setTextColor(mUnSelectedColor)
        titleViews[position].setTextColor(mSelectedColor)
        // Must run before mCurrentNum changes, because scrollIndicatorTo compares against the old
        // index to decide whether to move.
        scrollIndicatorTo(position, smoothScroll)
        mCurrentNum = position
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (mClickTitle) {
            return
        }
        // A zero pixel offset means the pager has settled on position, so every title is
        // recoloured and the indicator snaps to its slot.
        if (positionOffsetPixels == 0) {
            if (mCurrentNum != position) {
                setSelectedColor(position)
            }
            mCurrentNum = position
            mTranslationXOffset = mStepDistance * position
            mIndicator!!.translationX = mTranslationXOffset.toFloat()
        } else {
            val translationXDelta: Int
            var positionOffset = positionOffset

            // The pager reports the left page of the visible pair, so a current index above it
            // means a drag back toward the previous page, and the offset is flipped to measure
            // progress away from the current page: current 1, position 0, offset 0.3 becomes 0.7,
            // giving (1 - 0.7) * step = 0.3 * step.
            if (mCurrentNum > position) {
                mCurrentNum = position + 1
                translationXDelta = -1
                positionOffset = 1 - positionOffset
            } else {
                // A forward drag that has already passed the old index adopts position as the
                // current page.
                if (mCurrentNum < position) {
                    mCurrentNum = position
                }
                translationXDelta = 1
            }
            mIndicator!!.translationX = (mCurrentNum + translationXDelta * positionOffset) * mStepDistance
            // The page being left fades from selected to unselected, and its neighbour (next page
            // going forward, previous going back) fades the other way; Math.max keeps the index
            // from going below 0.
            titleViews[mCurrentNum].setTextColor(getBlendedColor(positionOffset, false))
            val num = if (mCurrentNum == position) mCurrentNum + 1 else mCurrentNum - 1
            titleViews[Math.max(num, 0)].setTextColor(getBlendedColor(positionOffset, true))
        }
    }

    private fun setSelectedColor(position: Int) {
        val size = titleViews.size
        for (i in 0 until size) {
            if (position == i) {
                titleViews[i].setTextColor(mSelectedColor)
            } else {
                titleViews[i].setTextColor(mUnSelectedColor)
            }
        }
    }

    private fun scrollIndicatorTo(position: Int, smoothScroll: Boolean) {
        // Returns without moving when the index is unchanged, which relies on the caller not
        // having updated mCurrentNum yet.
        if (position == mCurrentNum) {
            return
        }
        mTranslationXOffset = mStepDistance * position
        if (smoothScroll) {
            // Listeners are removed before cancelling, because cancel also fires onAnimationEnd,
            // which would clear mClickTitle and snap to the old target.
            mIndicatorAnim?.removeAllListeners()
            mIndicatorAnim?.cancel()
            mIndicatorAnim = ObjectAnimator.ofFloat(mIndicator, "translationX", mIndicator!!.translationX, mTranslationXOffset.toFloat()).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        LogUtils.d(TAG, "done snap TranslationX=" + mIndicator!!.translationX + " distance=" + mTranslationXOffset)
                        // Clears the tap flag so drag tracking resumes, then snaps to the exact
                        // target in case the last animated frame fell short.
                        mClickTitle = false
                        mIndicator!!.translationX = mTranslationXOffset.toFloat()
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
                duration = 250
                start()
            }
        } else {
            mIndicator!!.translationX = mTranslationXOffset.toFloat()
        }
    }

    override fun onClick(v: View) {
        // Any other id falls back to tab 0.
        var tabNum = 0
        when (v.id) {
            R.id.video -> {
                tabNum = 0
            }
            R.id.audio -> {
                tabNum = 1
            }
        }
        mViewPager?.run {
            // The flag is set only when the page will change, since a tap on the current tab
            // starts no indicator animation that could clear it.
            if (tabNum != currentItem) mClickTitle = true
            setCurrentItem(tabNum)
        }
        mViewPager2?.run {
            if (tabNum != currentItem) mClickTitle = true
            setCurrentItem(tabNum)
        }
    }

    /**
     * @param isCurrent      是否为当前设置的颜色
     */
    private fun getBlendedColor(positionOffset: Float, isCurrent: Boolean): Int {
        // With isCurrent false the colour runs from selected to unselected as the offset goes from
        // 0 to 1, and with true it runs the other way, so the two titles in a drag always
        // cross-fade.
        var top = if (isCurrent) mUnSelectedColor else mSelectedColor
        var bottom = if (isCurrent) mSelectedColor else mUnSelectedColor
        return mColorEvaluator.evaluate(positionOffset, top, bottom) as Int
    }
}
