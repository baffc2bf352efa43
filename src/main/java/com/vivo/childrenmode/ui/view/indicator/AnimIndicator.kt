/*
 * Wraps a CountIndicator child and forwards the page-indicator calls to it: total and current
 * page, slide progress, dot drawable and banner flag. The child is looked up by id once inflation
 * finishes. Only the total-page call adds logic of its own, since in folder mode a single page
 * hides the child instead of passing the count on. Every forwarding method dereferences the child
 * with !!, so none may run before onFinishInflate.
 */
package com.vivo.childrenmode.ui.view.indicator

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.vivo.childrenmode.R

class AnimIndicator : RelativeLayout, PageIndicator2 {
    private lateinit var context: Context
    private var countIndicator: CountIndicator? = null
    private var folderMode: Boolean = false

    constructor(context: Context) : super(context) {
        this.context = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
    }

    /**
     * Only setTotalLevel reads this flag, so it must be set before the total is pushed to take
     * effect.
     */
    fun setFolderIndicator(isFolderMode: Boolean) {
        folderMode = isFolderMode
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        countIndicator = findViewById<View>(R.id.slider_count_indicator) as CountIndicator
    }

    override fun setTotalLevel(totalLevel: Int) {
        // In folder mode with exactly one page the counter is hidden and keeps its old total; any
        // other count makes it visible again and forwards the new total.
        if (folderMode && totalLevel == 1) {
            countIndicator!!.visibility = GONE
        } else {
            countIndicator!!.visibility = VISIBLE
            countIndicator!!.setTotalLevel(totalLevel)
        }
    }

    override fun setCurrentLevel(currentLevel: Int) {
        countIndicator!!.setCurrentLevel(currentLevel)
    }

    fun setNormalIndicatorStyle(style: Drawable?) {
        countIndicator!!.setNormalIndicatorStyle(style)
    }

    fun getCurrentLevel(): Int {
        return countIndicator!!.getCurrentLevel()
    }

    fun getTotalLevel(): Int {
        return countIndicator!!.getTotalLevel()
    }

    override fun setSlideProgress(offset: Int, pageWidth: Int) {
        countIndicator!!.setSlideProgress(offset, pageWidth)
    }

    fun setBannerIndicator(bannerIndicator: Boolean) {
        countIndicator!!.setBannerIndicator(bannerIndicator)
    }
}
