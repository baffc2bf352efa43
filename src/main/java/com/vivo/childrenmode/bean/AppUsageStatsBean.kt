/*
 * Turns raw usage intervals into one total per package, limited to the window from mBeginTimeStamp
 * to mEndTimeStamp. The constructor copies the raw list and aggregates it at once into
 * pkgesUsageStats, then clears the raw list. bindAppInfos then drops packages that are not in the
 * addible list and fills in app details for the rest. getSortedPkgesUsageStats returns the totals
 * as an array sorted by a comparator the caller chooses.
 */
package com.vivo.childrenmode.bean

import com.vivo.childrenmode.util.LogUtil2
import java.util.ArrayList
import java.util.Arrays
import java.util.Comparator
import java.util.HashMap

/**
 * usageStats must be non-null, because the !! in init throws otherwise.
 */
class AppUsageStatsBean(beginTimeStamp: Long, endTmeStamp: Long, usageStats: ArrayList<AppUsageInfoBean>?) {
    companion object {
        private const val TAG = "ChildrenMode.AppUsageStats"
    }

    var mBeginTimeStamp: Long = 0L
    var mEndTimeStamp: Long = 0L
    private val mRawPkgesUsageData = ArrayList<AppUsageInfoBean>()

    // 未排序的使用统计
    val pkgesUsageStats = HashMap<String, AppUsageInfoBean>()

    init {
        mBeginTimeStamp = beginTimeStamp
        mEndTimeStamp = endTmeStamp
        mRawPkgesUsageData.addAll(usageStats!!)
        statsAllPkgUsage()
    }

    /**
     * Intervals lying wholly outside the window are skipped. For a partial overlap the part
     * outside is subtracted: with window 100–200 and a record from 80 to 150 with duration 70, the
     * result is 70 − 20 = 50. The first record of a package is stored itself with its duration
     * overwritten; later records of that package add to it.
     */
    private fun statsAllPkgUsage() {
        for (usage in mRawPkgesUsageData) {
            var duration = usage.mDuration
            if (usage.mBeginTimeStamp > mEndTimeStamp || usage.mEndTimeStemp < mBeginTimeStamp) {
                continue
            }
            // duration只统计在区间 (beginTimeStamp , endTimeStamp)内的
            if (usage.mBeginTimeStamp < mBeginTimeStamp) {
                duration = duration - (mBeginTimeStamp - usage.mBeginTimeStamp)
            }
            if (usage.mEndTimeStemp > mEndTimeStamp) {
                duration = duration - (usage.mEndTimeStemp - mEndTimeStamp)
            }
            val pkgDuration = pkgesUsageStats[usage.packageName]
            if (pkgDuration == null) {
                usage.mDuration = duration
                // null表示以前没有统计过
                pkgesUsageStats[usage.packageName] = usage
            } else {
                pkgDuration.mDuration += duration
            }
        }
        mRawPkgesUsageData.clear()
        dump()
    }

    /**
     * Sorts a fresh array, so the map keeps its own order.
     */
    fun getSortedPkgesUsageStats(c: Comparator<in AppUsageInfoBean>): Array<AppUsageInfoBean> {
        val arrayAppUsage = pkgesUsageStats.values.toTypedArray()
        Arrays.sort(arrayAppUsage, c)
        return arrayAppUsage
    }

    // 绑定App信息，并删除不在可添加列表中的数据
    fun bindAppInfos(appsList: AppListBean?) {
        val iter: MutableIterator<Map.Entry<String, AppUsageInfoBean>> = pkgesUsageStats.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            val key = entry.key
            val availData = appsList?.getAddible(key)
            if (availData != null) {
                entry.value.setAppInfo(availData)
            } else {
                iter.remove()
            }
        }
    }

    fun getAppUsageInfo(pkgName: String?): AppUsageInfoBean? {
        return pkgesUsageStats[pkgName]
    }

    /**
     * The info goes straight into the map, replacing any total for that package, and no clipping
     * is applied; the raw list is only processed in init.
     */
    fun addUsageInfo(info: AppUsageInfoBean) {
        mRawPkgesUsageData.add(info)
        pkgesUsageStats[info.packageName] = info
    }

    fun dump() {
        val iter: MutableIterator<Map.Entry<String, AppUsageInfoBean>> = pkgesUsageStats.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            LogUtil2.d(TAG, "item : " + entry.toString())
        }
    }
}
