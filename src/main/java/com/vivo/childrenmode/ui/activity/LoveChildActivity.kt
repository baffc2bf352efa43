/*
 * Shows the parent-child category screen: on creation it sets up the title bar and asks the
 * presenter for the categories of the age id passed in the intent. The presenter answers through
 * showCategories. A non-empty answer fills a ViewPager2 with one StoryFragment per category and
 * links it to a tab indicator. An empty answer shows an error view whose click repeats the
 * request. Tapping the title or picking a tab scrolls the current page's story list back to its
 * top.
 */
package com.vivo.childrenmode.ui.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.ChildActivityCategoryBean
import com.vivo.childrenmode.bean.StoriesBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.CategoryContract
import com.vivo.childrenmode.presenter.CategoryPresenter
import com.vivo.childrenmode.ui.TabIndicatorHelper
import com.vivo.childrenmode.ui.adapter.CategoryPagerAdapter
import com.vivo.childrenmode.ui.fragment.StoryFragment
import com.vivo.childrenmode.util.LogUtil2 as LogUtil
import com.vivo.common.BbkTitleView
import kotlinx.android.synthetic.main.layout_love_child.*

/**
 * 亲子全部分类界面
 */
class LoveChildActivity : FragmentActivity(), CategoryContract.CategoryView {
    private val presenter = CategoryPresenter(this, this)
    private val logTag = "LoveChildActivity"
    // Read from the intent once, on first use in requestData; when the extra is absent the age id
    // is 3.
    private val mAgeId by lazy { intent.getIntExtra("ageId", 3) }
    private var categoryAdapter: CategoryPagerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtil.debug(logTag, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_love_child)
        initTitleBar()
        requestData()
    }

    private fun initTitleBar() {
        mBbkTitleView.showLeftButton()
        mBbkTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK)
        mBbkTitleView.setCenterText(resources.getString(R.string.love_child_activity))
        mBbkTitleView.setLeftButtonClickListener {
            this@LoveChildActivity.finish()
        }
        mBbkTitleView.setOnTitleClickListener {
            // Acts only once the adapter holds pages, and assumes every page fragment is a
            // StoryFragment whose view already exists.
            if (categoryAdapter!!.itemCount > 0) {
                val fragment = categoryAdapter!!.getFragment(mViewPager.currentItem)
                // Scroll the current story list back to the top
                (fragment as StoryFragment).view!!.findViewById<RecyclerView>(R.id.mStoryRecyclerView).scrollToPosition(0)
            }
        }
        // showDivider may be missing from the title view class on the running device; catching
        // NoSuchMethodError lets setup continue and only logs it.
        try {
            mBbkTitleView.showDivider(false)
        } catch (e: NoSuchMethodError) {
            LogUtil.error(logTag, "showDivider not support e: $e")
        }
        categoryAdapter = CategoryPagerAdapter(this)
        mLoadingError.setOnClickListener {
            requestData()
        }
    }

    private fun requestData() {
        // Shows the spinner and hides any earlier error before each request, including retries
        // from the error view; showCategories hides the spinner again.
        mLoadingView.visibility = View.VISIBLE
        mLoadingError.visibility = View.GONE
        LogUtil.debug(logTag, " requestData ageId: $mAgeId")
        presenter.loadCategories(mAgeId)
    }

    override fun showCategories(list: List<ChildActivityCategoryBean?>?) {
        mLoadingView.visibility = View.GONE
        // An empty category list counts as a failed load: the error view becomes visible, and
        // tapping it calls requestData again.
        if (DeviceUtils.isEmpty(list)) {
            LogUtil.debug(logTag, "showCategoryList is empty")
            mLoadingError.visibility = View.VISIBLE
            return
        }
        LogUtil.debug(logTag, "setCategoryList ")
        mDataLayout.visibility = View.VISIBLE
        mTabIndicator.visibility = View.VISIBLE
        categoryAdapter!!.setCategories(list!!)
        mViewPager.adapter = categoryAdapter
        // The limit equals the category count, e.g. 5 for five categories, so every page stays
        // alive instead of being recreated when the user moves away from it.
        mViewPager.offscreenPageLimit = list.size
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                LogUtil.debug(logTag, "onPageScrolled state: $state" )
                categoryAdapter?.let {
                    // State 0 is the ViewPager2 idle state, so the adapter is told pages may
                    // scroll only while no swipe or settle is in progress.
                    it.setScrollable(state == 0)
                }
            }

            override fun onPageSelected(position: Int) {
                categoryAdapter?.let {
                    // Calls startExposure on the fragment of the newly selected page.
                    val fragment = it.getFragment(position)
                    (fragment as StoryFragment).startExposure()
                }
            }
        })

        TabIndicatorHelper.attach(this@LoveChildActivity, mTabIndicator, mViewPager, object : TabIndicatorHelper.OnTabChangeListener {
            override fun onTabSelected(position: Int) {
                val fragment = categoryAdapter!!.getFragment(position)
                (fragment as StoryFragment).view!!.findViewById<RecyclerView>(R.id.mStoryRecyclerView).scrollToPosition(0)
            }

            override fun onTabReselected(position: Int) {}
        })
    }

    override fun showStories(storiesBean: StoriesBean?) = TODO("not implemented")

    // Only logs and changes no view, so the loading view shown by requestData stays visible.
    override fun showNetworkError() {
        LogUtil.error(logTag, "showNetworkError")
    }

    override fun showUrlError(url: String) = TODO("not implemented")

    override fun onDestroy() {
        LogUtil.debug(logTag, "onDestroy")
        super.onDestroy()
    }
}
