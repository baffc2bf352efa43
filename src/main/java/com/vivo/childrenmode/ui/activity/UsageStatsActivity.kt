/*
 * Shows per-app usage for today and for the last seven days as two ListViews hosted on the two
 * pages of a ViewPager2, with a PagedTitleStrip bound to the pager as tabs. initData builds both
 * lists and wires the pager and strip. If MainModel has no app list yet, it shows an empty view
 * and waits for AppInstallManager's callback; otherwise it asks the presenter for both usage sets
 * right away. Results come back through the UsageStatsView callbacks and are handed to the
 * matching UsageAdapter. Touching a tab or the title scrolls the visible list to its top.
 */
package com.vivo.childrenmode.ui.activity

import android.widget.setHoldingModeEnabled
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.AppUsageInfoBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.UsageStatsContract
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.manager.AppListManager
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.presenter.UsageStatsPresenterImpl
import com.vivo.childrenmode.ui.view.AppUsageListItemView
import com.vivo.childrenmode.ui.view.PagedTitleStrip

/**
 * 应用使用情况页面
 */
class UsageStatsActivity: BaseActivity<UsageStatsContract.UsageStatsPresenter>(),
    View.OnTouchListener, UsageStatsContract.UsageStatsView, AppInstallManager.AppListListener {

    private lateinit var todayList: ListView
    private lateinit var lastSevenDayList: ListView
    /**
     * Mirrors the pager's selected page through onPageSelected, so onTouch can tell whether the
     * touched tab belongs to the page on screen.
     */
    private var currentPage: Int = 0
    /**
     * Index 0 holds the today list and index 1 the seven-day list; the pager adapter picks from
     * here by view type.
     */
    private val pages = mutableListOf<View>()
    private lateinit var pager: ViewPager2

    private lateinit var emptyView: View
    private lateinit var titleStrip: PagedTitleStrip
    private lateinit var statsToday: TextView
    private lateinit var statsLastSevenDay: TextView

    private val todayAdapter = UsageAdapter()
    private val lastSevenDayAdapter = UsageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is assigned before super.onCreate, so it already exists for any code the
        // base onCreate runs; initData dereferences it with !!.
        presenter = UsageStatsPresenterImpl(this, this)
        super.onCreate(savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The OS version picks the layout, for example 9.0 or higher gives the osnine variant and
        // 8.x the older one; the same threshold recurs below for colours and row layouts.
        val osLayout = if (DeviceUtils.getOsVersion() >= 9.0) {
            R.layout.activity_child_stats_osnine
        } else {
            R.layout.activity_child_stats
        }

        setContentView(osLayout)
        setTitle(R.string.settings_usage)

        setOnTitleClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                when {
                    // Any page index other than 0 or 1 does nothing.
                    pager.currentItem == 0 -> todayList.smoothScrollToPosition(0)
                    pager.currentItem == 1 -> lastSevenDayList.smoothScrollToPosition(0)
                }
            }
        })

        setDividerVisible(false)

        // The lists are built in code rather than inflated, with no dividers and not clickable,
        // and are handed to the pager later through the pages list.
        todayList = ListView(this)
        todayList.setHoldingModeEnabled(false)
        todayList.divider = null
        todayList.dividerHeight = 0
        todayList.isClickable = false
        val headerTv1 = LayoutInflater.from(this).inflate(R.layout.list_header_description, null) as TextView
        headerTv1.setText(R.string.settings_usage_status_desctiption)
        if (DeviceUtils.getOsVersion() >= 9.0) {
            headerTv1.setTextColor(resources.getColor(R.color.new_os_text_for_empty_listview))
        }
        // The header is added as not selectable, so it occupies ListView position 0;
        // smoothScrollToPosition(0) therefore brings the description text back into view, while
        // adapter positions still start at the first app row.
        todayList.addHeaderView(headerTv1, null, false)

        lastSevenDayList = ListView(this)
        lastSevenDayList.setHoldingModeEnabled(false)
        lastSevenDayList.divider = null
        lastSevenDayList.dividerHeight = 0
        lastSevenDayList.isClickable = false
        val headerTv2 = LayoutInflater.from(this).inflate(R.layout.list_header_description, null) as TextView
        headerTv2.setText(R.string.settings_usage_status_desctiption)
        lastSevenDayList.addHeaderView(headerTv2, null, false)

        todayList.adapter = todayAdapter
        lastSevenDayList.adapter = lastSevenDayAdapter
        pages.add(todayList)
        pages.add(lastSevenDayList)

        emptyView = findViewById(R.id.empty_tips_view)
        pager = findViewById<ViewPager2>(R.id.pagedview).also {
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Keeps the tab highlight and currentPage in step with swipes as well as tab taps.
                override fun onPageSelected(position: Int) {
                    titleStrip.setSelectedPage(position)
                    currentPage = position
                }
            })

            // Each page's content is a ListView that already exists in pages, so
            // onCreateViewHolder only wraps it, and onBindViewHolder has nothing to bind.
            it.adapter = object: RecyclerView.Adapter<PageHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
                    val container = FrameLayout(this@UsageStatsActivity).also {
                        it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                    // This local emptyView shadows the activity field; it is per page, and the
                    // ListView shows it while its adapter count is zero.
                    val emptyView = LayoutInflater.from(this@UsageStatsActivity).inflate(R.layout.list_empty_view, null, false)
                    if (DeviceUtils.getOsVersion() >= 9.0) {
                        val textView = emptyView.findViewById<View>(R.id.no_data_usage_stats_text) as TextView
                        textView.setTextColor((resources.getColor(R.color.new_os_text_for_empty_listview)))
                    }
                    val imageView = emptyView.findViewById<View>(R.id.no_data_usage_stats_image) as ImageView
                    DeviceUtils.setDarkMode(imageView)
                    container.addView(pages[viewType])
                    container.addView(emptyView)
                    (pages[viewType] as ListView).emptyView = emptyView
                    return PageHolder(container)
                }

                override fun onBindViewHolder(holder: PageHolder, position: Int) {
                }

                override fun getItemCount(): Int {
                    return pages.size
                }

                // 每一页使用自己的类型，以便按页取出对应的列表
                override fun getItemViewType(position: Int): Int {
                    // Position equals view type, so page 0 gets pages[0] and page 1 gets pages[1].
                    return position
                }
            }
        }
        titleStrip = findViewById<PagedTitleStrip>(R.id.titlestrip).also {
            it.mViewPager2 = pager
        }
        statsToday = titleStrip.findViewById<TextView>(R.id.stats_today).also {
            it.setOnTouchListener(this)
        }
        statsLastSevenDay = titleStrip.findViewById<TextView>(R.id.stats_last_seven_day).also {
            it.setOnTouchListener(this)
        }

        if (MainModel.getInstance().appList == null) {
            showEmptyState()
            // Registers for the app-list callback, which is removed again in onDestroy.
            AppInstallManager.getInstance().addAppListListener(this)
            AppListManager.getInstance().loadAppList()
        } else {
            initTitleBar()
            presenter!!.loadTodayUsage()
            presenter!!.loadLastSevenDaysUsage()
        }
    }

    private fun showEmptyState() {
        pager.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    private fun initTitleBar() {
        pager.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        AppInstallManager.getInstance().removeAppListListener(this)
    }

    override fun onTodayUsageLoaded(usageStats: Array<AppUsageInfoBean>) {
        // The adapter's setter calls notifyDataSetChanged, so assigning is enough to refresh the
        // list.
        todayAdapter.usageInfos = usageStats
    }

    override fun onLastSevenDaysUsageLoaded(usageStats: Array<AppUsageInfoBean>) {
        lastSevenDayAdapter.usageInfos = usageStats
    }

    override fun onAppListUpdated() {
        // The work touches views, so it is run on the UI thread; if the callback already arrives
        // there, runOnUiThread runs it at once.
        runOnUiThread {
            initTitleBar()
            presenter!!.loadTodayUsage()
            presenter!!.loadLastSevenDaysUsage()
        }
    }

    /**
     * Returning false leaves the event to the view. Because every motion event comes through here,
     * one tap can request the scroll on both down and up.
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        when(v.id){
            R.id.stats_today -> {
                if (currentPage == 0) {
                    todayList.smoothScrollToPosition(0)
                }
            }
            R.id.stats_last_seven_day -> {
                if (currentPage == 1) {
                    lastSevenDayList.smoothScrollToPosition(0)
                }
            }
        }
        return false
    }

    private inner class UsageAdapter : BaseAdapter() {

        /**
         * Null until the first load, which makes getCount 0 and keeps the page's empty view
         * visible.
         */
        var usageInfos: Array<AppUsageInfoBean>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getCount(): Int {
            return usageInfos?.size ?: 0
        }

        fun getUsageInfo(position: Int): AppUsageInfoBean? {
            return usageInfos?.get(position)
        }

        override fun getItem(position: Int): Any? {
            return getUsageInfo(position)
        }

        /**
         * Every row reports id 0.
         */
        override fun getItemId(position: Int): Long = 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val osRes = if (DeviceUtils.getOsVersion() >= 9.0) {
                R.layout.app_usage_list_item_osnine
            } else {
                R.layout.app_usage_list_item
            }

            // Reuses convertView when given, which assumes both row layouts have an
            // AppUsageListItemView as root; any other root fails the cast.
            val view: AppUsageListItemView =
                (convertView ?: LayoutInflater.from(applicationContext).inflate(osRes, parent, false)) as AppUsageListItemView
            if (DeviceUtils.getOsVersion() < 9.0) {
                // Only before 9.0, and only the first row, for example position 0, hides its
                // divider.
                view.setDividerVisible(position != 0)
            }

            // 前三名与其余条目使用不同的样式
            if (position < 3) {
                view.init()
            } else {
                view.resetTextColor()
            }
            // The position is below getCount, so usageInfos is non-null here and the lookup stays
            // in range.
            view.bindUsageInfo(getUsageInfo(position), mainHandler)
            return view
        }
    }

    /**
     * Holds only the FrameLayout that wraps one page; it carries no extra state.
     */
    private class PageHolder: RecyclerView.ViewHolder {
        constructor(itemView: View): super(itemView)
    }
}
