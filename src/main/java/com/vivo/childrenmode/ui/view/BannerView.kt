/*
 * Shows a looping, auto-advancing banner carousel in a ViewPager, and falls back to a cover image
 * when there are no banners. updateBanners pads the list with a copy of the last banner in front
 * and a copy of the first banner at the end, so the pager can animate past either end. The page
 * listener maps those padding pages back to real ones, updates the indicator, reports exposure,
 * and snaps the pager to the real page once scrolling goes idle. A Handler message advances one
 * page every mAutoPlayTime ms. Touch down, detach, stop and reset cancel it, while touch release,
 * start and each advance schedule it again.
 */
package com.vivo.childrenmode.ui.view

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.analytics.report.ReportManager
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.model.BannerModel
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.ui.adapter.BannerAdapter
import com.vivo.childrenmode.ui.view.indicator.AnimIndicator
import com.vivo.childrenmode.util.LogUtil2

class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val TAG = "BannerView"

    var mBannerIndicator: AnimIndicator? = null

    var mBannerAdapter: BannerAdapter? = null

    var mBannerList: MutableList<BannerModel>? = null

    val mAutoPlayTime = 4000L
    val mAutoPlayMsg = 1
    /**
     * True only while the user drags the pager; autoPlayNext does nothing while this is set.
     */
    var mIsScrolling = false
    /**
     * Banners beyond this count are dropped before padding, so the pager holds at most mBannerMax
     * + 2 pages.
     */
    var mBannerMax = 10
    /**
     * Pager position of the real page now shown, from 1 to n for n banners; the indicator level is
     * this value minus one.
     */
    var mCurrentIndex = 0

    // Set when the pager jumps from a padding page, so the following exposure report is skipped
    private var skipNextSelect = false
    /**
     * The Handler is bound to the looper of the thread that creates the view; each mAutoPlayMsg
     * advances one page.
     */
    private val autoPlayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == mAutoPlayMsg) {
                autoPlayNext()
            }
        }
    }

    private val visibleRect = Rect()

    init {
        LogUtil2.debug(TAG, "initView")
        LayoutInflater.from(context).inflate(R.layout.layout_banner, this)
        mBannerIndicator = findViewById(R.id.mBannerIndicator)

        val vp = findViewById<CustomViewPagerForEx>(R.id.mBannerPager)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // For banners A,B,C the padded list is C,A,B,C,A and last is 4: position 0 maps to 3
            // and position 4 maps to 1, the real copies, while positions 1 to 3 stay as they are.
            // The exposure for a padding page is reported here, then skipNextSelect turns the
            // report from the follow-up jump to the real page into a no-op.
            override fun onPageSelected(position: Int) {
                mBannerList ?: return
                val last = mBannerList!!.size - 1
                if (position == 0) {
                    mCurrentIndex = last - 1
                } else if (position == last) {
                    mCurrentIndex = 1
                } else {
                    mCurrentIndex = position
                }
                setBannerIndicator(mCurrentIndex - 1)
                reportExposure()
                skipNextSelect = position == 0 || position == last
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mIsScrolling = true
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Once motion stops, this jumps without animation from a padding page to its
                    // real twin (for example 4 to 1); on a real page it just sets the same item
                    // again.
                    vp.setCurrentItem(mCurrentIndex, false)
                    mIsScrolling = false
                } else {
                    mIsScrolling = false
                }
            }
        })
    }

    fun updateBanners(bannerList: MutableList<BannerModel>) {
        // An empty list only swaps in the cover; the stored list, the adapter and any pending
        // autoplay are left as they were.
        if (bannerList.size == 0) {
            findViewById<RoundImageView2>(R.id.mBannerCover).visibility = View.VISIBLE
            findViewById<CustomViewPagerForEx>(R.id.mBannerPager).visibility = View.GONE
            return
        } else {
            findViewById<CustomViewPagerForEx>(R.id.mBannerPager).visibility = View.VISIBLE
            findViewById<RoundImageView2>(R.id.mBannerCover).visibility = View.GONE
        }
        autoPlayHandler.removeMessages(mAutoPlayMsg)
        this.mBannerList = bannerList
        // A single banner gets no indicator, no padding and no autoplay.
        if (bannerList.size == 1) {
            mBannerIndicator!!.visibility = View.GONE
        } else {
            bannerList.size.apply {
                if (this > mBannerMax) {
                    this@BannerView.mBannerList = bannerList.subList(0, mBannerMax)
                }
            }
            val listSize = this@BannerView.mBannerList!!.size
            mBannerIndicator!!.setNormalIndicatorStyle(resources.getDrawable(R.drawable.new_indicator_gap_6, null))
            mBannerIndicator!!.visibility = View.VISIBLE
            autoPlayHandler.sendEmptyMessageDelayed(mAutoPlayMsg, mAutoPlayTime)
            mBannerIndicator!!.setBannerIndicator(true)
            // The total level uses the real count, taken before the two padding entries are added.
            mBannerIndicator!!.setTotalLevel(listSize)
            // Pad both ends with the opposite end's banner so the pager can loop
            val lastBanner = this@BannerView.mBannerList!![listSize - 1]
            val firstBanner = this@BannerView.mBannerList!![0]
            this@BannerView.mBannerList!!.add(0, lastBanner)
            this@BannerView.mBannerList!!.add(firstBanner)
        }

        mBannerAdapter = BannerAdapter(context)
        // The click report pairs the indicator's level with the id of the banner at the pager's
        // current position in the padded list.
        mBannerAdapter!!.setOnItemClickListener { v ->
            mBannerList?.let {
                ReportManager.instance.reportBannerClick(mBannerIndicator!!.getCurrentLevel().toString(), it[findViewById<CustomViewPagerForEx>(R.id.mBannerPager).currentItem].id.toString())
            }
        }
        findViewById<CustomViewPagerForEx>(R.id.mBannerPager).adapter = mBannerAdapter
        this.mBannerAdapter!!.setData(this.mBannerList)
        // Selecting page 1 shows the first real banner through the listener; a single banner has
        // no page change, so its exposure is reported directly.
        if (this.mBannerList!!.size > 1) {
            findViewById<CustomViewPagerForEx>(R.id.mBannerPager).currentItem = 1
        } else {
            reportExposure()
        }
    }

    fun setBannerIndicator(index: Int) {
        mBannerIndicator!!.setCurrentLevel(index)
    }

    fun reportExposure() {
        if (skipNextSelect) {
            skipNextSelect = false
            return
        }
        // The indicator level is the 0-based real index, while the banner id comes from the padded
        // list at the pager's current position.
        val bannerIndex = mBannerIndicator!!.getCurrentLevel()
        val list = mBannerList
        if (list == null || bannerIndex < 0) return
        if (bannerIndex < list.size && MainActivity.getInstance() != null) {
            val activity = MainActivity.getInstance()
            // Reports only when the home state is not DESKTOP and some part of this view is on
            // screen.
            if (activity!!.getHomeState() != MainActivity.HomeState.DESKTOP && getGlobalVisibleRect(visibleRect)) {
                ReportManager.instance.reportBannerExposure(bannerIndex.toString(), list[findViewById<CustomViewPagerForEx>(R.id.mBannerPager).currentItem].id.toString())
            }
        }
    }

    fun stopBannerAutoPlay() {
        LogUtil2.debug(TAG, "stopBannerAutoPlay")
        autoPlayHandler.removeMessages(mAutoPlayMsg)
    }

    fun startBannerAutoPlay() {
        LogUtil2.debug(TAG, "startBannerAutoPlay")
        if (DeviceUtils.isCollectionEmpty(mBannerList)) return

        if (this.visibility==GONE)return

        // Autoplay needs at least two banners, which means a padded list.
        if (mBannerList!!.size > 1) {
            autoPlayHandler.sendEmptyMessageDelayed(mAutoPlayMsg, mAutoPlayTime)
        }
    }

    fun autoPlayNext() {
        LogUtil2.debug(TAG, " startBannerAutoPlayDelay $mCurrentIndex")
        autoPlayHandler.removeMessages(mAutoPlayMsg)
        // Returns without rescheduling, so autoplay stays paused until a touch release or
        // startBannerAutoPlay queues it again.
        if (mIsScrolling) return
        if (DeviceUtils.isCollectionEmpty(mBannerList)) return
        // With the padded list C,A,B,C,A, index 3 gives 4, a padding page; the idle handler then
        // snaps to 1, so the loop keeps moving forward.
        val nextIndex = (mCurrentIndex + 1) % mBannerList!!.size
        findViewById<CustomViewPagerForEx>(R.id.mBannerPager).setCurrentItem(nextIndex, true)
        autoPlayHandler.sendEmptyMessageDelayed(mAutoPlayMsg, mAutoPlayTime)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Holding a finger on the banner pauses autoplay; lifting it queues the next advance a
            // full delay later.
            MotionEvent.ACTION_DOWN -> autoPlayHandler.removeMessages(mAutoPlayMsg)
            MotionEvent.ACTION_UP -> autoPlayHandler.sendEmptyMessageDelayed(mAutoPlayMsg, mAutoPlayTime)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Dropping pending messages keeps the Handler from advancing a pager that is no longer
        // attached.
        autoPlayHandler.removeMessages(mAutoPlayMsg)
    }

    /**
     * Returns to the cover-image state; updateBanners must run again before autoplay can restart,
     * since startBannerAutoPlay returns early on a null list.
     */
    fun reset() {
        autoPlayHandler.removeMessages(mAutoPlayMsg)
        findViewById<RoundImageView2>(R.id.mBannerCover).visibility = View.VISIBLE
        mBannerIndicator!!.setCurrentLevel(0)
        findViewById<ViewPager>(R.id.mBannerPager).visibility = GONE
        mCurrentIndex = 0
        mBannerList = null
        mIsScrolling = false
    }
}
