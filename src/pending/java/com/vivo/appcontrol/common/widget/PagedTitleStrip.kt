/*
 * Runs a two-tab title strip whose indicator view slides under the selected tab. onFinishInflate
 * binds both tab views and the indicator, may lay out the indicator, then selects page 0.
 * layoutIndicator computes mTitleWidth from the screen width and device mode and centres the
 * indicator in the first tab. setCurrentPage updates the selected states and calls moveIndicator,
 * which shifts the indicator by page × mTitleWidth. A tab click only pushes its index into any
 * attached pager, and mTitleWidth must be set before a move lands in the right place.
 */
package com.vivo.appcontrol.common.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.vivo.childrenmode.common.util.DeviceUtils as DensityUtils
import com.vivo.childrenmode.common.util.DeviceUtils as DeviceModeUtils
import com.vivo.childrenmode.common.util.SystemUtils
import com.vivo.childrenmode.app_control.R

class PagedTitleStrip : RelativeLayout, View.OnClickListener {
    private lateinit var mTodayView: View
    private lateinit var mSevenDayView: View
    private lateinit var mPageIndicator: View

    /**
     * Page the indicator sits under. moveIndicator compares against it before setCurrentPage
     * overwrites it.
     */
    private var mCurrentIndex = 0
    private var mAnimator: Animator? = null
    private val mInterpolator = DecelerateQuintInterpolator
    private var mViewPager: ViewPager? = null
    var mViewPager2: ViewPager2? = null
    /**
     * Width of one tab, half the usable width, and also the indicator's horizontal step per page.
     */
    var mTitleWidth = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun onFinishInflate() {
        super.onFinishInflate()
        mTodayView = findViewById<View>(R.id.stats_today).apply {
            setOnClickListener(this@PagedTitleStrip)
        }
        mSevenDayView = findViewById<View>(R.id.stats_last_seven_day).apply {
            setOnClickListener(this@PagedTitleStrip)
        }
        mPageIndicator = findViewById(R.id.pageIndicator)
        if (SystemUtils.getOsVersion() >= 9) {
            layoutIndicator()
        }
        // mCurrentIndex is already 0 and skipIfSame defaults to true, so this only sets the
        // selected states and leaves the indicator where it is.
        setCurrentPage(0)
    }

    fun layoutIndicator(
        relayout: Boolean = false,
        currentPage: Int = 0,
        orientation: Int = Configuration.ORIENTATION_PORTRAIT,
    ) {
        // Clears any earlier slide, so the margin below defines page 0's position from scratch.
        mPageIndicator.translationX = 0f

        if (relayout) {
            if (DeviceModeUtils.isNexMode(context) || DeviceModeUtils.isPadMode()) {
                (mPageIndicator.layoutParams as ViewGroup.MarginLayoutParams).width =
                    resources.getDimensionPixelSize(R.dimen.usage_indicator_width_nex)
                // Reassigning the same params object makes the view lay out again with the new
                // width.
                mPageIndicator.layoutParams = mPageIndicator.layoutParams
            } else {
                (mPageIndicator.layoutParams as ViewGroup.MarginLayoutParams).width =
                    resources.getDimensionPixelSize(R.dimen.usage_indicator_width_normal)
                mPageIndicator.layoutParams = mPageIndicator.layoutParams
            }
        }
        var width = DensityUtils.getScreenWidth(context)
        if (DeviceModeUtils.isPadMode()) {
            // On pad mode the strip spans 60% of the screen in portrait and 75% otherwise; for
            // example, 1600 px in portrait gives 960, so each tab is 480.
            width = (DensityUtils.getScreenWidth(context)
                .toFloat() * if (orientation == Configuration.ORIENTATION_PORTRAIT) 0.6f else 0.75f).toInt()
        }
        mTitleWidth = width / 2
        val labelWidth =
            if (DeviceModeUtils.isNexMode(context) || DeviceModeUtils.isPadMode()) resources.getDimensionPixelSize(
                R.dimen.usage_indicator_width_nex
            ) else resources.getDimensionPixelSize(R.dimen.usage_indicator_width_normal)
        // Centres the indicator inside the first tab; for example, a 1080 px screen and a 60 px
        // indicator give 540 / 2 tabs and (540 − 60) / 2 = 240.
        val countX = (mTitleWidth - labelWidth) / 2
        (mPageIndicator.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = countX
        if (relayout) {
            // Forces an instant jump even to the same page, because translationX was just reset to
            // 0.
            setCurrentPage(currentPage, false, false)
        }
    }

    fun setViewPager(viewPager: ViewPager?) {
        mViewPager = viewPager
    }

    fun setCurrentPage(page: Int, skipIfSame: Boolean = true, smoothScroll: Boolean = true) {
        mTodayView.isSelected = page == 0
        // Any page other than 0 selects the second tab.
        mSevenDayView.isSelected = page != 0
        moveIndicator(page, skipIfSame, smoothScroll)
        mCurrentIndex = page
    }

    private fun moveIndicator(page: Int, skipIfSame: Boolean, smoothScroll: Boolean) {
        if (skipIfSame && page == mCurrentIndex) {
            return
        }
        // Stops a running slide so that two animators don't fight over translationX.
        mAnimator?.cancel()
        val destX =
            (mTitleWidth * page).toFloat()
        if (smoothScroll) {
            mAnimator =
                ObjectAnimator.ofFloat(mPageIndicator, "translationX", mPageIndicator.translationX, destX).apply {
                    duration = 500
                    interpolator = mInterpolator
                }
            mAnimator!!.start()
        } else {
            mPageIndicator.translationX = destX
        }
    }

    override fun onClick(v: View) {
        val index = when (v.id) {
            R.id.stats_today -> 0
            R.id.stats_last_seven_day -> 1
            else -> 0
        }
        // Moves whichever pager is attached; the strip itself changes only when setCurrentPage is
        // called.
        mViewPager?.currentItem = index
        mViewPager2?.setCurrentItem(index)
    }

}
