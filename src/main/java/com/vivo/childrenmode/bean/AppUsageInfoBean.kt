/*
 * Extends AppInfoBean with one usage interval, given by begin and end timestamps, plus a duration
 * that AppUsageStatsBean later clips and accumulates. The copy constructor copies the interval and
 * duration, then copies the app fields through setAppInfo. createValue writes only the package
 * name and the two timestamps to ContentValues, so the duration is not stored there.
 */
package com.vivo.childrenmode.bean

import android.content.ContentValues
import android.content.Context
import com.vivo.childrenmode.util.TimeUtils

/*
 * App的使用时间段信息
 */
open class AppUsageInfoBean : AppInfoBean {

    var mBeginTimeStamp = 0L
    var mEndTimeStemp = 0L
    /**
     * Exposed as a plain field so Java code and AppUsageStatsBean can add to it directly; duration
     * reads the same value.
     */
    @JvmField
    var mDuration = 0L

    constructor(packageName: String) : super(packageName) {}
    constructor(info: AppUsageInfoBean) : super(info.packageName) {
        mBeginTimeStamp = info.mBeginTimeStamp
        mEndTimeStemp = info.mEndTimeStemp
        mDuration = info.mDuration
        setAppInfo(info)
    }

    val duration: Long
        get() = mDuration

    override fun createValue(): ContentValues {
        val values = ContentValues()
        values.put("pkg_name", packageName)
        values.put("begin_time_gmt", mBeginTimeStamp)
        values.put("end_time_gmt", mEndTimeStemp)
        return values
    }

    /**
     * The context must be non-null, because the !! throws before formatting.
     */
    fun getDurationStr(context: Context?): String {
        return TimeUtils.formatDuration(context!!, mDuration)
    }

    /**
     * Copies name, resolve info, daily allowance, id and indicator from the given bean,
     * overwriting this bean's values; the package name is left unchanged.
     */
    fun setAppInfo(appInfo: AppInfoBean) {
        appName = appInfo.appName
        mResolveInfo = appInfo.mResolveInfo
        mAvailableDurationDailyInMinutes = appInfo.mAvailableDurationDailyInMinutes
        id = appInfo.id
        mIndicate = appInfo.mIndicate
    }

    override fun toString(): String {
        val infoStr = StringBuilder(super.toString())
        infoStr.append(" UsageInfo is:")
                .append(mBeginTimeStamp)
                .append(",")
                .append(mEndTimeStemp)
                .append(",")
                .append(mDuration)
        return infoStr.toString()
    }
}
