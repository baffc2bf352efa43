/*
 * Keeps a row of order-status titles and a sliding indicator in step with a ViewPager or
 * ViewPager2. onClick moves the pager and sets mClickTitle, onPageSelected recolours titles and
 * moves the indicator, and onPageScrolled follows drags unless a tap is in progress. The indicator
 * sits at 0 for tab 0 and at mTitleOffset + mStepDistance * (n - 1) for tab n ≥ 1, so the first
 * gap is mTitleOffset and the later gaps are mStepDistance. mCurrentNum is the selected index read
 * and updated by all three paths.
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

import com.vivo.childrenmode.util.LogUtil2 as LogUtils
import com.vivo.childrenmode.app_mine.R

/**
 * onPageScrolled deliberately declares a local positionOffset over the parameter so it can be
 * flipped, which this suppression allows.
 */
@Suppress("NAME_SHADOWING")
class OrderTitlePadStrip : RelativeLayout, View.OnClickListener {

    companion object {
        private val TAG = "CM.RecordTitleStrip"
    }

    private var mIndicator: View? = null
    private var mCurrentNum = 0
    private var mViewPager: ViewPager? = null
    private var mViewPager2: ViewPager2? = null
    private var mIndicatorAnim: ObjectAnimator? = null
    /**
     * Read only in onFinishInflate, to derive mStepDistance and mTitleOffset.
     */
    private var mTitleWidth = 0
    private val titleViews = arrayListOf<TextView>()
    private var mTranslationXOffset = 0
    private var mStepDistance = 0
    /**
     * Indicator translation for tab 1; tab 0 sits at 0, and later tabs add mStepDistance each.
     */
    private var mTitleOffset = 0
    /**
     * True from a tap on a different title until the indicator animation ends; while set,
     * onPageScrolled does nothing.
     */
    private var mClickTitle = false
    private val mSelectedColor = resources.getColor(R.color.pad_record_strip_selected_color)
    private val mUnSelectedColor = resources.getColor(R.color.pad_record_strip_unselected_color)
    private val mColorEvaluator = ArgbEvaluator()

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
        mIndicator = findViewById(R.id.order_pad_indicator)
        findViewById<LinearLayout>(R.id.text_title).apply {
            // Every child of text_title is cast to TextView, and its list order is the tab index
            // used throughout.
            for (index in 0 until childCount) {
                (getChildAt(index) as TextView).apply {
                    setOnClickListener(this@OrderTitlePadStrip)
                    titleViews.add(this)
                }
            }
        }
        val mMinClickSize = context.resources.getDimensionPixelSize(R.dimen.pad_click_area_min_size)
        mTitleWidth = context.resources.getDimensionPixelSize(R.dimen.order_strip_pad_title_width)
        mStepDistance = context.resources.getDimensionPixelSize(R.dimen.order_strip_pad_title_margin_start) + mTitleWidth
        // Example: click size 48, title width 80 and start margin 24 give mStepDistance 104 and
        // mTitleOffset 48 + 16 + 24 = 88, so the tabs sit at 0, 88, 192 and 296. With the
        // indicator's base margin centring it in a 48 px slot at 0, these put its centre in the
        // middle of 80 px titles laid out after a 48 px first slot.
        mTitleOffset = mMinClickSize + (mTitleWidth - mMinClickSize) / 2 + context.resources.getDimensionPixelSize(R.dimen.order_strip_pad_title_margin_start)
        val indicatorWidth = context.resources.getDimensionPixelSize(R.dimen.order_strip_indicator_width)
        mIndicator?.layoutParams.apply {
            (this as ViewGroup.MarginLayoutParams).leftMargin = (mMinClickSize - indicatorWidth) / 2
        }
        // Only colours title 0; scrollIndicatorTo returns early because mCurrentNum is already 0.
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
        // A smooth selection no tap started comes from a swipe already tracked by onPageScrolled,
        // so it is ignored.
        if (smoothScroll && !mClickTitle) {
            return
        }
        titleViews[mCurrentNum].setTextColor(mUnSelectedColor)
        titleViews[position].setTextColor(mSelectedColor)
        // Must run before mCurrentNum changes, since scrollIndicatorTo compares against the old
        // index.
        scrollIndicatorTo(position, smoothScroll)
        mCurrentNum = position
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (mClickTitle) {
            return
        }
        if (positionOffsetPixels == 0) {
            if (mCurrentNum != position) {
                setSelectedColor(position)
            }
            mCurrentNum = position
            // Settled on position: the same slot formula as scrollIndicatorTo, checked on
            // mCurrentNum, which was just set to position.
            mTranslationXOffset = if (mCurrentNum >= 1) {mStepDistance * (position-1)+ mTitleOffset} else {0}
            mIndicator!!.translationX = mTranslationXOffset.toFloat()
        } else {
            // the unflipped offset drives the indicator position past the first tab
            val rawOffset = positionOffset
            var translationXDelta: Int
            var positionOffset = positionOffset

            // A current index above the reported left page means a drag backward, so the offset is
            // flipped to measure progress away from the current page.
            if (mCurrentNum > position) {
                mCurrentNum = position + 1
                translationXDelta = -1
                positionOffset = 1 - positionOffset
            } else {
                if (mCurrentNum < position) {
                    mCurrentNum = position
                }
                translationXDelta = 1
            }
            if (position == 0) {
                // Between tabs 0 and 1 this equals raw offset * mTitleOffset in both directions,
                // e.g. current 1, position 0, raw 0.3 gives (1 - 0.7) * 88 = 26.4.
                mIndicator!!.translationX = (mCurrentNum + translationXDelta * positionOffset) * mTitleOffset
            }else{
                // Example: position 1 with raw offset 0.5 gives 0.5 * 104 + 88 = 140, halfway
                // between the slots at 88 and 192.
                mIndicator!!.translationX =(position + rawOffset-1) * mStepDistance+mTitleOffset
            }

            // The page being left fades toward unselected and its neighbour toward selected;
            // Math.max keeps the index from going below 0.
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
        if (position == mCurrentNum) {
            return
        }
        // Same slot formula as the settled drag case, so tapping and swiping end at the same
        // translation.
        mTranslationXOffset = if (position >= 1) {mTitleOffset +mStepDistance * (position-1)} else {0}
        if (smoothScroll) {
            // Listeners are removed first, because cancel also fires onAnimationEnd, which would
            // clear mClickTitle and snap to the old target.
            mIndicatorAnim?.removeAllListeners()
            mIndicatorAnim?.cancel()
            mIndicatorAnim = ObjectAnimator.ofFloat(mIndicator, "translationX", mIndicator!!.translationX, mTranslationXOffset.toFloat()).apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        LogUtils.d(TAG, "done snap TranslationX=" + mIndicator!!.translationX + " distance=" + mTranslationXOffset)
                        // Clears the tap flag so drag tracking resumes, then snaps to the exact
                        // target.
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
            R.id.order_all -> tabNum = 0
            R.id.order_notpaid -> tabNum = 1
            R.id.order_paid -> tabNum = 2
            R.id.order_cancel -> tabNum = 3
        }
        mViewPager?.run {
            // The flag is set only when the page will change, since a tap on the current tab
            // starts no animation that could clear it.
            if (tabNum != currentItem) mClickTitle = true
            setCurrentItem(tabNum)
        }
        mViewPager2?.run {
            if (tabNum != currentItem) mClickTitle = true
            // ViewPager2 is moved through PageScroller with 250, the same figure as the indicator
            // animation's duration.
            PageScroller.scrollTo(this@run, tabNum, 250)
        }
    }

    /**
     * @param isCurrent      是否为当前设置的颜色
     */
    private fun getBlendedColor(positionOffset: Float, isCurrent: Boolean): Int {
        // With isCurrent false the colour runs from selected to unselected as the offset goes from
        // 0 to 1, and with true the other way, so the two titles cross-fade.
        var top = if (isCurrent) mUnSelectedColor else mSelectedColor
        var bottom = if (isCurrent) mSelectedColor else mUnSelectedColor
        return mColorEvaluator.evaluate(positionOffset, top, bottom) as Int
    }
}
