/*
 * Two-tab header for a pager. Tapping the today or seven-day view moves the attached ViewPager or
 * ViewPager2 to page 0 or 1. setSelectedPage highlights the matching tab and slides the indicator
 * view sideways with a 500 ms animation. onFinishInflate must run first, because it looks up the
 * three child views that the other methods use.
 */
package com.vivo.childrenmode.ui.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class PagedTitleStrip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {

    private lateinit var todayView: View
    private lateinit var sevenDayView: View
    private lateinit var pageIndicator: View

    private var viewPager: ViewPager? = null
    var mViewPager2: ViewPager2? = null


    private var currentPosition = 0
    private var indicatorAnimator: Animator? = null

    private val translationInterpolator: Interpolator = TranslationInterpolator

    override fun onFinishInflate() {
        super.onFinishInflate()

        todayView = findViewById(R.id.stats_today)
        todayView.setOnClickListener(this)
        sevenDayView = findViewById(R.id.stats_last_seven_day)
        sevenDayView.setOnClickListener(this)

        pageIndicator = findViewById(R.id.pageIndicator)
        // When DeviceUtils.ioUtils.sdkInt() reports 9 or more, the indicator's left margin becomes
        // 4.3/20 of the screen width, so a 1080 px screen gives 232 px.
        if (DeviceUtils.ioUtils.sdkInt() >= 9) {
            val layoutParams = pageIndicator.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = (
                    4.3 * DeviceUtils.ioUtils.screenWidth(
                        ChildrenModeAppLication.getInstance()
                    ) / 20
                    ).toInt()
            pageIndicator.layoutParams = layoutParams
        }

        // currentPosition is still 0 here, so this call only sets the tab selection and skips the
        // animation.
        setSelectedPage(0)
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager = viewPager
    }

    fun setSelectedPage(position: Int) {
        todayView.isSelected = position == 0
        sevenDayView.isSelected = position != 0
        animateIndicator(position)
        // This is recorded after animating, because animateIndicator compares against the previous
        // position to skip repeats.
        currentPosition = position
    }

    private fun animateIndicator(position: Int) {
        if (position == currentPosition) {
            return
        }

        if (indicatorAnimator != null) {
            // Ending a running slide jumps it to its end value, so the new slide starts from a
            // settled translationX.
            indicatorAnimator?.end()
        }

        val offset =
            if (layoutDirection == LAYOUT_DIRECTION_RTL) -1 else 1

        // The target is absolute, not an offset. On the sdkInt branch it is half the screen width
        // per page, so page 1 on a 1080 px screen gives 540, or -540 in right-to-left layouts.
        // Otherwise it is one indicator width per page.
        val target: Float =
            if (DeviceUtils.ioUtils.sdkInt() >= 9) {
                position * DeviceUtils.ioUtils.screenWidth(
                    ChildrenModeAppLication.getInstance()
                ) * offset / 2.0f
            } else {
                (position * pageIndicator.measuredWidth * offset).toFloat()
            }

        indicatorAnimator =
            ObjectAnimator.ofFloat(pageIndicator, "translationX", pageIndicator.translationX, target).also {
                it.duration = 500
                it.interpolator = translationInterpolator
            }
        indicatorAnimator?.start()
    }

    override fun onClick(v: View) {
        val current: Int = when (v.id) {
            R.id.stats_today -> 0
            R.id.stats_last_seven_day -> 1
            else -> 0
        }

        // Only the pagers move here; the tab highlight changes only when setSelectedPage is
        // called. Any other id maps to page 0.
        viewPager?.currentItem = current
        mViewPager2?.currentItem = current
    }
}
