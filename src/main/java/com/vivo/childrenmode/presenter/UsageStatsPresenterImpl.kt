package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.AppUsageInfoBean
import com.vivo.childrenmode.contract.UsageStatsContract
import com.vivo.childrenmode.model.UsageStatsModel

/**
 * Reads the usage records of today and of the last 7 days (UsageStatsModel) and hands the view
 * each app's total, the longest first.
 */
class UsageStatsPresenterImpl(context: Context, private val view: UsageStatsContract.UsageStatsView) :
        UsageStatsContract.UsageStatsPresenter {
    private val model = UsageStatsModel(context)
    private val longestFirst = Comparator<AppUsageInfoBean> { a, b -> b.mDuration.compareTo(a.mDuration) }

    override fun loadTodayUsage() {
        view.onTodayUsageLoaded(model.getTodayUsageStats().getSortedPkgesUsageStats(longestFirst))
    }

    override fun loadLastSevenDaysUsage() {
        view.onLastSevenDaysUsageLoaded(model.getLastWeekUsageStats().getSortedPkgesUsageStats(longestFirst))
    }
}
