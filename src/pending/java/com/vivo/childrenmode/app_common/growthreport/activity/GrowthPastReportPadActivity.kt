/*
 * Shows a paged list of past growth reports for the account id from AccountInfo, and lets the user
 * narrow the list to one picked month. initView wires the list, toolbar menu and scroll listeners,
 * and initData subscribes to the view model's report and error LiveData, whose values reach
 * onReportsLoaded or onError. Every page request goes through loadHistoryReports with pageNum,
 * adding mSelectTime while filtered. Unfiltered rows accumulate in list across pages, while a
 * filtered response only replaces what the adapter shows. Picking a month saves the unfiltered
 * page and restarts at page 1; the normalMenuId item restores the saved list, count and page.
 */
package com.vivo.childrenmode.app_common.growthreport.activity

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.torviria.widget.timepicker.VDatePicker2
import com.torviria.widget.timepicker.a_2
import com.torviria.widget.toolbar.VToolbar
import com.vivo.childrenmode.app_baselib.ui.activity.BaseActivity
import com.vivo.childrenmode.app_baselib.ui.widget.EmptyView
import com.vivo.childrenmode.app_baselib.ui.widget.LoadingListView
import com.vivo.childrenmode.app_baselib.ui.widget.LoadingView
import com.vivo.childrenmode.app_baselib.ui.widget.NetErrorView
import com.vivo.childrenmode.app_baselib.util.AccountInfo
import com.vivo.childrenmode.util.LogUtil2 as AppLogger
import com.vivo.childrenmode.app_baselib.util.DateUtils
import com.vivo.childrenmode.app_baselib.util.VersionUtils
import com.vivo.childrenmode.app_common.R
import com.vivo.childrenmode.app_common.growthreport.entity.HistoryReportsEntity
import adapter.PastReportAdapter
import java.util.Calendar
import viewmodel.GrowthReportViewModel

/**
 * Serves as the list's next-page listener, as a click listener and as the a_2.a_3 listener whose p
 * receives picked dates.
 */
class GrowthPastReportPadActivity : BaseActivity<GrowthReportViewModel>(),
    LoadingListView.OnNextPageLoadListener, View.OnClickListener,
    a_2.a_3 {
    companion object {
        private val TAG = GrowthPastReportPadActivity::class.java.simpleName
    }
    private lateinit var pastReportListView: LoadingListView
    private var adapter: PastReportAdapter? = null
    private var mEmptyLayout: EmptyView? = null
    /**
     * Unfiltered rows gathered from every page loaded so far, in arrival order; a row already
     * present (by equals) is not added again.
     */
    private val list: MutableList<Any> = ArrayList()
    /**
     * Page to request next; onLoadNextPage increments it before asking, and a month pick resets it
     * to 1.
     */
    private var pageNum = 1
    private lateinit var mRootLayout: LinearLayout
    private lateinit var mLoadingLayout: LoadingView
    private lateinit var mFailLayout: NetErrorView
    private lateinit var mToolbar: VToolbar
    private var mIsScroll = false

    /**
     * Ids returned by the toolbar's i call; the menu click handler matches item.itemId against
     * these two.
     */
    private var normalMenuId = 0
    private var digitMenuId = 0

    private var mIsFiltered = false
    /**
     * Unfiltered row count, handed to setItemTotalCount when the filter is cleared.
     */
    private var mTotalCount = 0
    /**
     * Output of DateUtils.formatYearMonth for the last picked month; it is sent with page requests
     * only while mIsFiltered is true.
     */
    private var mSelectTime = ""
    /**
     * Page the unfiltered list had reached when a month was first picked; it is copied back into
     * pageNum on clearing.
     */
    private var mUnfilteredPageNum = 1

    private var datePickerDialog: a_2? = null

    override fun initView() {
        window.decorView.setBackgroundColor(resources.getColor(R.color.white))
        val layout = R.layout.layout_past_report_oseleven
        setContentView(layout)
        pastReportListView = findViewById(R.id.past_report_lv)
        mRootLayout = findViewById(R.id.root_layout)
        mToolbar = findViewById(R.id.past_report_bbk_title)

        mRootLayout.setOnClickListener(this);
        mLoadingLayout = findViewById(R.id.loading)

        mLoadingLayout.setLoadingText(getString(R.string.checkupgrade_tips))
        adapter = PastReportAdapter(this)
        pastReportListView.setAdapter(adapter)
        pastReportListView.setOnNextPageLoadListener(this)

        mFailLayout = findViewById<NetErrorView>(R.id.past_report_net_error)
        mEmptyLayout = findViewById<EmptyView>(R.id.result_fail)

        val nullLayIconId = R.drawable.no_report
        val resources = resources
        val text = resources.getString(R.string.growth_report_none)
        mEmptyLayout!!.setIconAndText(nullLayIconId, text)

        mToolbar?.setTitle(getString(R.string.growth_past_report))
        mToolbar?.setNavigationIcon(3859)
        mToolbar?.setNavigationOnClickListener { finish() }
        // Tapping the title scrolls the list back to the top.
        mToolbar?.setOnTitleClickListener { pastReportListView.scrollToTop() }

        mToolbar?.N()
        normalMenuId = mToolbar.i(3869)
        digitMenuId = mToolbar.i(3889)
        mToolbar?.K(normalMenuId, false)
        mToolbar?.K(digitMenuId, true)
        mToolbar?.p()

        mToolbar?.H(normalMenuId, getString(R.string.filter))
        mToolbar?.setMenuItemClickListener { item ->
            // 处理菜单1的点击事件
            val id = item.itemId
            if (id == normalMenuId) {
                // mIsScroll is set while a network error is shown; until reports load again this
                // item does nothing.
                if (!mIsScroll) {
                    mIsFiltered = false
                    // Example: after pages 1 to 3 and then a month filtered to page 2, pageNum
                    // becomes 3 again, so the next scroll asks for unfiltered page 4.
                    pageNum = mUnfilteredPageNum
                    if (pastReportListView.visibility != View.VISIBLE) {
                        pastReportListView.visibility = View.VISIBLE
                    }

                    mEmptyLayout!!.visibility = View.GONE
                    mToolbar.K(normalMenuId, false)
                    pastReportListView.setItemTotalCount(mTotalCount)
                    // The adapter gets list back in place of the filtered rows, and no request is
                    // made.
                    adapter!!.setData(list)
                    adapter!!.notifyDataSetChanged()
                }
            } else if (id == digitMenuId) {
                // On unsupported versions this item does nothing.
                if (!VersionUtils.isUnsupported()) {
                    showDatePicker()
                }
            }

            true
        }

        pastReportListView.listView.overScrollMode = View.OVER_SCROLL_ALWAYS
        pastReportListView.listView.dividerHeight = 0

        // While set by the list's scroll callback, scroll changes leave the title divider alone
        var scrollingUp = false

        // Shows the title divider once the list leaves the top and hides it on return.
        pastReportListView.listView.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if (scrollingUp) {
                    return
                }

                // mTitleDividerShown limits the toolbar call to the moments scrollY crosses zero,
                // not every scroll step.
                if (scrollY > 0 && !mTitleDividerShown) {
                    mTitleDividerShown = true
                    mToolbar.setTitleDividerVisibility(true)
                } else if (scrollY == 0 && mTitleDividerShown) {
                    mTitleDividerShown = false
                    mToolbar.setTitleDividerVisibility(false)
                }
            }
        })

        pastReportListView.setScrollCallback(object : LoadingListView.ScrollCallback {
            override fun onScrollDirectionChanged(isScrollingUp: Boolean) {
                // Stored for the scroll listener above.
                scrollingUp = isScrollingUp
            }

            override fun onLoadingStateChanged(isLoading: Boolean) {
                // While loading, the divider is forced on, and its flag follows so the scroll
                // listener stays in step.
                mToolbar.setTitleDividerVisibility(isLoading)
                mTitleDividerShown = isLoading
            }
        })

    }

    override fun initData() {
        // The view model comes from a ViewModelProvider scoped to this activity, so the same
        // instance survives configuration changes.
        val viewModel = ViewModelProvider(this).get(GrowthReportViewModel::class.java)
        setViewModel(viewModel)
        (getViewModel() as GrowthReportViewModel).getHistoryReportsLiveData()
            .observe(
                this@GrowthPastReportPadActivity
            ) { historyReportsEntity ->
                onReportsLoaded(
                    historyReportsEntity
                )
            }

        (getViewModel() as GrowthReportViewModel).getErrorLiveData()
            .observe(
                this@GrowthPastReportPadActivity
            ) { errorCode -> onError(errorCode) }
    }

    /**
     * Shows the network error view and turns it into a retry button.
     */
    private fun onError(errorCode: Int?) {
        val errIconId = R.drawable.ic_net_error_view
        // A fresh listener is set on each error and replaces the earlier one.
        mFailLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mLoadingLayout.visibility = View.VISIBLE;
                mFailLayout.visibility = View.GONE;
                // The retry asks again for the current pageNum, of the chosen month while filtered,
                // 100 ms after the loading view is shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    (getViewModel() as GrowthReportViewModel).loadHistoryReports(
                        "", "", if (mIsFiltered) mSelectTime else "",
                        pageNum,
                        AccountInfo.getAccountId(),
                    )
                }, 100);
            }
        })

        val message = resources.getString(R.string.growth_report_create_fail)
        val errTip = resources.getString(R.string.network_err_noti)
        showNetError(errIconId, message, errTip)
    }

    private fun onReportsLoaded(historyReportsEntity: HistoryReportsEntity?) {
        // Any response, even an empty one, re-enables the normalMenuId item and hides the loading
        // and error views.
        mIsScroll = false
        mLoadingLayout.visibility = View.GONE
        mFailLayout.visibility = View.GONE
        mEmptyLayout!!.visibility = View.GONE
        // An empty response shows the empty view only on page 1; for a later page the rows already
        // shown stay, and only the footer is hidden.
        if(historyReportsEntity == null || historyReportsEntity.historyReports == null) {
            if (pageNum == 1) {
                pastReportListView.visibility = View.GONE
                mEmptyLayout!!.visibility = View.VISIBLE
            }
            pastReportListView.hideLoadingView()
        } else {
            pastReportListView.visibility = View.VISIBLE
            val hr = historyReportsEntity.historyReports
            // Each map key becomes one row followed by the entries of its value list, so a key
            // holding 2 entries adds 3 rows.
            var temp: MutableList<Any> = ArrayList()
            hr?.let {
                for (en in hr) {
                    if(!temp.contains(en.key)) {
                        temp.add(en.key)
                    }

                    en.value.let { temp.addAll(it) }
                }
            }

            val totalCount = historyReportsEntity.totalCount
            // Filtered count: totalCount plus one row per key, e.g. 5 reports under 2 keys gives
            // 7.
            var count = totalCount + hr!!.keys.size
            if (!mIsFiltered) {
                for (tempInfo in temp) {
                    // Rows already held, say from a page loaded again after an error retry, are
                    // skipped.
                    if(!list.contains(tempInfo)) {
                        list.add(tempInfo)
                    }
                }

                // From here temp is list itself, so the adapter holds the accumulated rows.
                temp = list

                // Kept so clearing the filter can restore the unfiltered row count, which counts
                // every key row held so far.
                count = totalCount + list.count { it is String }
                // Example: a totalCount of 12 with 4 String rows in list gives 16.
                mTotalCount = count
            } else {
                // Filtered rows never enter list; here the toolbar's K call is made with true for
                // the normalMenuId item, where initView and clearing pass false.
                mToolbar.K(normalMenuId, true)
            }

            pastReportListView.setItemTotalCount(count)
            // While filtered, temp holds only this response's rows, and they replace what the
            // adapter showed.
            adapter!!.setData(temp)
            adapter!!.notifyDataSetChanged()
            pastReportListView.hideLoadingView()
        }
    }

    /**
     * Requests pageNum with no month filter.
     */
    override fun loadData() {
        (getViewModel() as GrowthReportViewModel).loadHistoryReports(
            "", "", "",
            pageNum,
            AccountInfo.getAccountId(),
        )
    }

    private fun showDatePicker() {
        val dateUtils = DateUtils
        val month = dateUtils.getCurrentField(Calendar.MONTH)
        // Opens at the current year and month, with day 1.
        datePickerDialog = a_2(this@GrowthPastReportPadActivity, this, dateUtils.getCurrentField(Calendar.YEAR), month, 1, 0)
        datePickerDialog?.m(false)
        datePickerDialog?.setTitle(R.string.growth_report_date_dialog_title)

        datePickerDialog?.p(2019, dateUtils.getCurrentField(Calendar.YEAR))
        datePickerDialog?.show()

        // The button returned for BUTTON_POSITIVE is restyled after show(), with the main color
        // for its text and stroke.
        datePickerDialog?.d(DialogInterface.BUTTON_POSITIVE)?.setFollowColor(false)
        datePickerDialog?.d(DialogInterface.BUTTON_POSITIVE)?.setTextColor(resources.getColor(R.color.children_mode_main_color))
        datePickerDialog?.d(DialogInterface.BUTTON_POSITIVE)?.setStrokeColor(resources.getColor(R.color.children_mode_main_color))
    }

    private fun showNetError(icoId: Int, message: String, errTip: String) {
        mIsScroll = true;
        mLoadingLayout.visibility = View.GONE;
        pastReportListView.visibility = View.GONE;
        mFailLayout.visibility = View.VISIBLE
    }

    override fun onLoadNextPage() {
        AppLogger.log(TAG, " loadNextPage")
        // Incremented before the request, e.g. after pages 1 and 2 this asks for 3, with
        // mSelectTime added while filtered.
        pageNum++
        (getViewModel() as GrowthReportViewModel).loadHistoryReports(
            "", "", if (mIsFiltered) mSelectTime else "",
            pageNum,
            AccountInfo.getAccountId(),
        )
    }

    override fun onClick(v: View) {
        val id = v.id
        // Only a view with the id right_icon opens the date picker.
        if (id == R.id.right_icon) {
            showDatePicker()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // A showing dialog is dismissed and shown again after the configuration change; a closed
        // one is left alone.
        if (datePickerDialog != null && datePickerDialog!!.isShowing) {
            // 关闭现有的 Dialog
            datePickerDialog!!.dismiss()
            // 重新显示 Dialog
            datePickerDialog!!.show()
        }
    }

    /**
     * Whether the title divider is on now; the scroll listener, the scroll callback and p all read
     * or set it.
     */
    private var mTitleDividerShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log(TAG, " onCreate ")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.log(TAG, " onDestroy ")
    }

    /**
     * @param year        选择的年
     * @param monthOfYear 选择的月
     */
    override fun p(view: VDatePicker2?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Runs when a date is picked; only year and monthOfYear are used, and dayOfMonth is
        // ignored.
        AppLogger.log(TAG, " onDateSet year $year monthOfYear: $monthOfYear")
        mFailLayout.visibility = View.GONE
        mLoadingLayout.visibility = View.VISIBLE
        pastReportListView.visibility = View.GONE

        pastReportListView.resetState()
        // Saved only on the first pick, so picking another month while filtered keeps the
        // unfiltered page.
        if (!mIsFiltered) {
            mUnfilteredPageNum = pageNum
        }
        // Starting at page 1 lets an empty month show the empty view in onReportsLoaded.
        pageNum = 1

        mEmptyLayout!!.visibility = View.GONE
        val selectTime = DateUtils.formatYearMonth(year, monthOfYear)
        mSelectTime = selectTime
        mToolbar.setTitleDividerVisibility(false)
        mTitleDividerShown = false;

        (getViewModel() as GrowthReportViewModel).loadHistoryReports(
            "", "", selectTime,
            1, AccountInfo.getAccountId(),
        )
        // Set after the request is issued; later pages and retries then carry mSelectTime.
        mIsFiltered = true
    }
}
