/*
 * Shows a page position in one of two ways. With more than 10 pages outside banner mode it shows a
 * "current/total" text. Otherwise it shows a row of dots, one per page, with the current dot
 * opaque and the rest at 0.4 alpha. setupViews builds both children once, and setTotalLevel
 * switches between them and adds or trims dots before calling setCurrentLevel to refresh the
 * highlight or the text. setSlideProgress cross-fades the two dots around a page being scrolled;
 * currentLevel, totalLevel and dotMode are the state these calls keep in step.
 */
package com.vivo.childrenmode.ui.view.indicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.ui.view.utils.MathUtils as IntMath
import java.text.NumberFormat

class CountIndicator(mContext: Context, attrs: AttributeSet?) : LinearLayout(mContext, attrs) {
    private val context: Context
    private lateinit var indicatorContainer: LinearLayout
    private lateinit var countText: TextView
    private var normalIndicator: Drawable? = null
    private var currentLevel = 0
    private var totalLevel = 0
    /**
     * True while the dot row is the visible form, false while the text is shown; setCurrentLevel
     * branches on it.
     */
    private var dotMode = false
    /**
     * When set, setTotalLevel keeps dots even above 10 pages, so it must be set before the total
     * is pushed.
     */
    private var bannerMode = false

    fun setNormalIndicatorStyle(style: Drawable?) {
        normalIndicator = style
    }

    init {
        context = mContext
        setupViews()
    }

    private fun setupViews() {
        val res = context.resources
        // addDot copies this drawable into each new dot, so a style set later through
        // setNormalIndicatorStyle only affects dots added afterwards.
        normalIndicator = res.getDrawable(R.drawable.new_indicator, null)
        val containerLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        containerLayoutParams.gravity = Gravity.CENTER
        indicatorContainer = LinearLayout(context)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The container takes this layout's orientation at construction, so the dots line up along
        // the same axis as the view itself.
        indicatorContainer.orientation = orientation
        addView(indicatorContainer, layoutParams)
        val textSize = res.getDimension(R.dimen.indicator_digitalindicator_textsize)
        val topMargine = res.getDimension(R.dimen.indicator_digitalindicator_margine_top)
        countText = TextView(context)
        countText.setTextColor(Color.WHITE)
        countText.setShadowLayer(1.5f, 0f, 1.5f, Color.BLACK)
        countText.gravity = Gravity.CENTER
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.topMargin = topMargine.toInt()
        addView(countText, params)
        // At construction both levels are still 0, so the dot branch below runs with no dots added
        // and a hidden container. getChildAt then finds no child for any index, and the alpha step
        // is skipped.
        currentLevel = IntMath.clamp(currentLevel, 0, totalLevel - 1)
        // Ten pages is the cut-off between showing dots and showing the number text.
        if (totalLevel <= 10) {
            if (totalLevel > 1) {
                indicatorContainer.visibility = View.VISIBLE
            } else {
                indicatorContainer.visibility = View.GONE
            }
            countText.visibility = View.GONE
            dotMode = true
            for (i in 0 until totalLevel) {
                addDot()
            }
            val child = indicatorContainer.getChildAt(currentLevel)
            val currentDot: ImageView? = child as ImageView?
            currentDot?.alpha = 1.0f
        } else {
            indicatorContainer.visibility = View.GONE
            countText.visibility = View.VISIBLE
            dotMode = false
            val instance = NumberFormat.getInstance()
            val formatScreenNum: String
            // With currentLevel 2 and totalLevel 15 the text reads "3/15", and in a localized
            // right-to-left language the order flips to "15/3". The same formatting is repeated in
            // setCurrentLevel.
            if (DeviceUtils.isNumberFormatLocalized()) {
                if (DeviceUtils.isRtlLanguage()) {
                    formatScreenNum = (instance.format(totalLevel.toLong())
                            + "/" + instance.format((currentLevel + 1).toLong()))
                } else {
                    formatScreenNum = (instance.format((currentLevel + 1).toLong())
                            + "/" + instance.format(totalLevel.toLong()))
                }
            } else {
                formatScreenNum = (currentLevel + 1).toString() + "/" + totalLevel.toString()
            }
            countText.text = formatScreenNum
        }
    }

    fun setSlideProgress(offset: Int, pageWidth: Int) {
        // This only acts in dot form and strictly between the first and last page. For example,
        // with 5 pages, pageWidth 1000 and offset 2300, currentPage is 2, the remainder is 300 and
        // progress is 30.
        if (offset > 0 && offset < (totalLevel - 1) * pageWidth && totalLevel <= 10 && pageWidth > 0) {
            val currentPage = offset / pageWidth
            val currentPageOffset = offset % pageWidth
            // An exact page boundary is left to setCurrentLevel, which sets the final alphas.
            if (currentPageOffset == 0) {
                return
            }
            val progress = (currentPageOffset * 1.0f / pageWidth * 100).toInt()
            if (DeviceUtils.isLayoutRtl()) {
                // Dots are counted from the other end in right-to-left layout. With 5 pages and
                // currentPage 2 the fading dot is index 2 and the brightening one is index 1. The
                // offset bound keeps currentPage at most totalLevel minus 2, so index minus 1
                // stays at 0 or above.
                var index = totalLevel - 1 - currentPage
                if (index < 0) index = 0
                val child = indicatorContainer.getChildAt(index)
                child.alpha = calculateAlpha(progress, true)
                val child1 = indicatorContainer.getChildAt(index - 1)
                child1.alpha = calculateAlpha(progress, false)
            } else {
                val child = indicatorContainer.getChildAt(currentPage)
                child.alpha = calculateAlpha(progress, true)
                val child1 = indicatorContainer.getChildAt(currentPage + 1)
                child1.alpha = calculateAlpha(progress, false)
            }
        }
    }

    fun setBannerIndicator(bannerIndicator: Boolean) {
        bannerMode = bannerIndicator
    }

    private fun addDot() {
        val indicator = ImageView(context)
        indicator.setImageDrawable(normalIndicator)
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Equal weights spread the dots evenly across the container.
        lp.weight = 1.0f
        lp.gravity = Gravity.CENTER
        indicatorContainer.addView(indicator, lp)
    }

    fun getCurrentLevel(): Int {
        return currentLevel
    }

    fun setCurrentLevel(value: Int) {
        // Out-of-range values are pulled into the current page range before any dot or text is
        // updated.
        val finalLevel = IntMath.clamp(value, 0, totalLevel - 1)
        if (dotMode) {
            val childCount = indicatorContainer.childCount
            var i = 0
            while (i < childCount) {
                val child = indicatorContainer.getChildAt(i)
                val indicator = child as ImageView
                if (i == finalLevel) {
                    indicator.alpha = 1.0f
                } else {
                    // 0.4 is the resting alpha, matching the end value of calculateAlpha for a dot
                    // that is not highlighted.
                    indicator.alpha = 0.4f
                }
                i++
            }
        } else {
            val instance = NumberFormat.getInstance()
            val formatScreenNum: String
            if (DeviceUtils.isNumberFormatLocalized()) {
                if (DeviceUtils.isRtlLanguage()) {
                    formatScreenNum = (instance.format(totalLevel.toLong())
                            + "/" + instance.format((finalLevel + 1).toLong()))
                } else {
                    formatScreenNum = (instance.format((finalLevel + 1).toLong())
                            + "/" + instance.format(totalLevel.toLong()))
                }
            } else {
                formatScreenNum = (finalLevel + 1).toString() + "/" + totalLevel.toString()
            }
            countText.text = formatScreenNum
        }
        currentLevel = finalLevel
    }

    fun getTotalLevel(): Int {
        return totalLevel
    }

    fun setTotalLevel(value: Int) {
        // An unchanged total returns at once, with no view changes and no current-level refresh.
        if (value != totalLevel) {
            totalLevel = value
            // Banner mode keeps the dot form even for more than 10 pages.
            if (totalLevel > 10 && !bannerMode) {
                indicatorContainer.visibility = View.GONE
                countText.visibility = View.VISIBLE
                dotMode = false
            } else {
                if (totalLevel > 1) {
                    indicatorContainer.visibility = View.VISIBLE
                } else {
                    indicatorContainer.visibility = View.GONE
                }
                countText.visibility = View.GONE
                dotMode = true
                val childCount = indicatorContainer.childCount
                // For example, 7 existing dots and a new total of 4 give diff -3, so
                // removeViews(4, 3) drops the last three dots.
                val diff = totalLevel - childCount
                if (totalLevel > childCount) {
                    for (i in 0 until diff) {
                        addDot()
                    }
                } else {
                    indicatorContainer.removeViews(indicatorContainer.childCount + diff, -diff)
                }
            }
            // Re-clamps the stored level to the new range and repaints the dots or the text for
            // it.
            setCurrentLevel(currentLevel)
        }
    }

    // Blends between the highlighted (1.0) and normal (0.4) dot alpha by the scroll progress in percent.
    fun calculateAlpha(progress: Int, highLight: Boolean): Float {
        // Progress 0 gives 1.0 for the highlighted dot and 0.4 for its neighbour, and progress 100
        // swaps them. At progress 30 the values are 0.82 and 0.58.
        return (if (highLight) 1.0f else 0.4f) * ((100f - progress) / 100f) + (if (highLight) 0.4f else 1.0f) * progress / 100f
    }

    companion object
}
