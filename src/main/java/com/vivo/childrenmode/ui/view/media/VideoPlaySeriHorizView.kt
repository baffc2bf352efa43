/*
 * Shows a scrollable row of page buttons that split a series into pages of 20 episodes.
 * setSerialPageSize turns an episode count into labels, then into one Button per label inside a
 * new horizontal LinearLayout, and highlights the first one. setCurPos and setPage move the
 * highlight from outside and do nothing until that row exists. A click reports its page to the
 * PageItemClickListener. curPos, the highlighted index, is shared by all these paths.
 */
package com.vivo.childrenmode.ui.view.media

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.DeviceUtils

class VideoPlaySeriHorizView : HorizontalScrollView {
    private var container: LinearLayout? = null
    private var pageItemClickListener: PageItemClickListener? = null
    private val pageLabels: MutableList<String>

    private var curPos = 0

    constructor(context: Context?) : super(context) {
        pageLabels = ArrayList()
        curPos = 0
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        pageLabels = ArrayList()
        curPos = 0
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        pageLabels = ArrayList()
        curPos = 0
    }

    /**
     * Rebuilds from scratch, so a second call replaces the old buttons and resets the highlight to
     * page 0.
     */
    fun setSerialPageSize(size: Int) {
        this.removeAllViews()
        pageLabels.clear()
        buildPageLabels(size)
        buildPageButtons()
    }

    fun setOnPageItemClickListener(listener: PageItemClickListener?) {
        pageItemClickListener = listener
    }

    private fun buildPageButtons() {
        container = LinearLayout(context)
        val containerParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        container!!.orientation = LinearLayout.HORIZONTAL
        container!!.layoutParams = containerParams
        val count = pageLabels.size
        for (i in 0 until count) {
            val button = createPageButton(pageLabels[i], i)
            container!!.addView(button)
        }
        this.addView(container!!)
        highlightPage(0)
    }

    fun setCurPos(pos: Int) {
        if (container == null) return
        // 20 episodes per page
        val page = pos / 20
        val cc = container!!.childCount
        // Clamps the case where page equals the button count: with 40 episodes there are buttons 0
        // and 1, and pos 40 gives page 2, which becomes 1.
        var offset = if (page == cc) cc - 1 else page
        // This is true right after a rebuild for page 0, because highlightPage(0) has already set
        // curPos to 0.
        if (curPos == offset) {
            return
        }
        curPos = offset
        highlightPage(offset)
    }

    fun setPage(page: Int) {
        if (container == null) return
        val cc = container!!.childCount
        val offset = if (page == cc) cc - 1 else page
        if (curPos == offset) {
            return
        }
        curPos = offset
        highlightPage(curPos)
    }

    override fun addView(child: View) {
        super.addView(child)
    }

    private fun createPageButton(title: String, position: Int): Button {
        var cornerGaps = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.video_play_select_seri_button_width),
                resources.getDimensionPixelSize(R.dimen.video_play_select_seri_button_height))
        cornerGaps.topMargin = DeviceUtils.dp2px(context, 16f)
        cornerGaps.bottomMargin = DeviceUtils.dp2px(context, 16f)
        // Only gaps between buttons get a start margin, so the first button has none.
        if (position != 0) {
            cornerGaps.marginStart = resources
                    .getDimensionPixelSize(R.dimen.video_play_select_seri_button_margin_start)
        }
        val btn = Button(context)
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.video_play_select_seri_text_size).toFloat())
        btn.setTextColor(Color.BLACK)
        btn.setBackgroundResource(R.drawable.button_select_seri_circle_shape)
        btn.layoutParams = cornerGaps
        btn.setPadding(0, 0, 0, 0)
        btn.stateListAnimator = null
        btn.text = title
        // The id doubles as the page index, and the click listener reads it back from the view.
        btn.id = position
        btn.setOnClickListener(View.OnClickListener { v ->
            if (pageItemClickListener != null) {
                // For example, the third button (id 2) reports startPosition 40; the highlight
                // moves only when a listener is set.
                val startPosition = v.id * 20
                pageItemClickListener!!.onPageClick(v.id, startPosition, title)
                highlightPage(v.id)
            }
        })
        DeviceUtils.adaptView(btn)
        return btn
    }

    private fun highlightPage(page: Int) {
        curPos = page
        val viewCount = container!!.childCount
        for (i in 0 until viewCount) {
            // Every child of container is a Button because only buildPageButtons fills it.
            val currPage = container!!.getChildAt(i) as Button
            val loc = IntArray(2)
            currPage.getLocationOnScreen(loc)
            if (page == i) {
                currPage.setBackgroundResource(R.drawable.button_select_seri_circle_shape_focus)
                currPage.setTextColor(resources.getColor(R.color.white))
                // If the selected button's right edge comes within 20 dp of the screen's right
                // side, or passes it, the row scrolls right by one button width; context must be
                // an Activity here.
                if (loc[0] + currPage.width > DeviceUtils.getScreenWidth(context as Activity)
                        - DeviceUtils.dp2px(getContext(), 20f)) {
                    smoothScrollBy(currPage.width, 0)
                }
                // Likewise the row scrolls left by one button width when the left edge comes
                // within 20 dp of the screen's left side.
                if (loc[0] < DeviceUtils.dp2px(getContext(), 20f)) {
                    smoothScrollBy(-currPage.width, 0)
                }
            } else {
                currPage.setBackgroundResource(R.drawable.button_select_seri_circle_shape)
                // Unselected text follows night mode, unlike the fixed black set at creation.
                currPage.setTextColor(if (DeviceUtils.isNightMode()) Color.WHITE else Color.BLACK)
            }
        }
    }

    // Builds labels such as "1-20", "21-40" and a last partial page
    private fun buildPageLabels(size: Int) {
        var start = 1
        var end = 20
        // With size 45, pageCount 2 and remainder 5 give "1-20" and "21-40".
        val pageCount = size / 20
        val remainder = size % 20
        for (i in 0 until pageCount) {
            if (i != 0) {
                start += 20
                end += 20
            }
            val label = StringBuilder()
            label.append(start)
            label.append("-")
            label.append(end)
            pageLabels.add(label.toString())
        }
        // Continuing that example, end becomes 41, start 41 and end 45, giving "41-45"; size 41
        // gives just "41". Below 20 episodes pageCount is 0, this branch is skipped and no label
        // is made.
        if (pageCount != 0 && remainder != 0) {
            end++
            start = end
            end += remainder - 1
            val label = StringBuilder()
            label.append(start)
            if (start != end) {
                label.append("-")
                label.append(end)
            }
            pageLabels.add(label.toString())
        }
    }

    interface PageItemClickListener {

        fun onPageClick(index: Int, startPos: Int, title: String)
    }

    companion object {
        private val TAG = VideoPlaySeriHorizView::class.java.simpleName
    }
}
