package com.vivo.childrenmode.contract

import com.vivo.childrenmode.bean.AppUsageInfoBean

/**
 * The usage statistics: how long each allowed app was used today and in the last 7 days.
 */
interface UsageStatsContract {

    interface UsageStatsView : BaseView<UsageStatsPresenter> {
        /** [usageStats] longest use first. */
        fun onTodayUsageLoaded(usageStats: Array<AppUsageInfoBean>)

        fun onLastSevenDaysUsageLoaded(usageStats: Array<AppUsageInfoBean>)
    }

    interface UsageStatsPresenter : BasePresenter {
        fun loadTodayUsage()

        fun loadLastSevenDaysUsage()
    }

    interface Model
}
