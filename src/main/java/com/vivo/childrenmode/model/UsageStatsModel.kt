/*
 * Builds app usage statistics for today and for the last seven calendar days by querying app-use
 * rows from a content provider. Both public methods compute a start at local midnight and an end
 * at the current time. They collect matching rows through queryUsageInfo, wrap them in an
 * AppUsageStatsBean and bind the shared MainModel app list so each entry can be matched to app
 * info.
 */
package com.vivo.childrenmode.model

import android.content.Context
import android.database.Cursor
import com.vivo.childrenmode.bean.AppUsageInfoBean
import com.vivo.childrenmode.bean.AppUsageStatsBean
import com.vivo.childrenmode.common.util.IoUtils
import com.vivo.childrenmode.contract.UsageStatsContract
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.TimeUtils
import java.util.Calendar

class UsageStatsModel(context: Context?) : BaseModel(context!!), UsageStatsContract.Model {
    companion object {
        private const val TAG = "ChildrenMode.UsageStatsModel"
    }

    fun getTodayUsageStats(): AppUsageStatsBean {
        // getDayStartMillis turns this calendar into the timestamp for the start of the day.
        val beginHour: Calendar = Calendar.getInstance()
        val beginTimeStamp = TimeUtils.getDayStartMillis(beginHour)
        val nowTimeStamp: Long = System.currentTimeMillis()
        val appUsageInfoList = queryUsageInfo(beginTimeStamp, nowTimeStamp)
        val usageStats = AppUsageStatsBean(beginTimeStamp, nowTimeStamp, appUsageInfoList)
        usageStats.bindAppInfos(MainModel.getInstance().appList)
        return usageStats
    }

    fun getLastWeekUsageStats(): AppUsageStatsBean {
        val beginHour: Calendar = Calendar.getInstance()
        // Going back six days and including today gives seven calendar days; on a Wednesday, for
        // example, the range starts at midnight on the previous Thursday.
        beginHour.add(Calendar.DAY_OF_MONTH, -6)
        val beginTimeStamp = TimeUtils.getDayStartMillis(beginHour)
        val nowTimeStamp: Long = System.currentTimeMillis()
        val appUsageInfoList = queryUsageInfo(beginTimeStamp, nowTimeStamp)
        val usageStats = AppUsageStatsBean(beginTimeStamp, nowTimeStamp, appUsageInfoList)
        usageStats.bindAppInfos(MainModel.getInstance().appList)
        return usageStats
    }

    private fun queryUsageInfo(beginTimeStamp: Long, endTimeStamp: Long): ArrayList<AppUsageInfoBean> {
        val appUsageInfoList = ArrayList<AppUsageInfoBean>()
        // A row matches if its interval overlaps the window; with a window of 1000 to 5000, a row
        // from 500 to 1500 qualifies because 500 < 5000 and 1500 > 1000.
        var selection = ("begin_time_gmt < " + endTimeStamp
                + " AND end_time_gmt > " + beginTimeStamp)
        var selectionArgs: Array<String>? = null
        var cursor: Cursor? = null
        try {
            cursor = mContext.contentResolver.query(ProviderContract.AppsUse.Companion.getContentUri(),
                null, selection, selectionArgs, null)
            // A null or empty cursor returns an empty list.
            if (cursor != null && cursor.count > 0) {
                val typePkg: Int = cursor.getColumnIndex("pkg_name")
                val typeBeginTime: Int = cursor.getColumnIndex("begin_time_gmt")
                val typeEndTime: Int = cursor.getColumnIndex("end_time_gmt")
                while (cursor.moveToNext()) {
                    val pkg: String = cursor.getString(typePkg)
                    val info = AppUsageInfoBean(pkg)
                    info.mBeginTimeStamp = cursor.getLong(typeBeginTime)
                    info.mEndTimeStemp = cursor.getLong(typeEndTime)
                    // The duration spans the whole row and is not clipped to the window, so the
                    // 500-to-1500 row counts 1000 even though it starts before the window opens.
                    info.mDuration = info.mEndTimeStemp - info.mBeginTimeStamp
                    appUsageInfoList.add(info)
                }
            }
        } catch (e: Exception) {
            // After an exception the method returns any rows collected before the failure instead
            // of throwing.
            LogUtil2.error(TAG, "queryUsageInfo exception!", e)
        } finally {
            // The cursor is closed on every path, including when it is null or the query fails.
            IoUtils.closeQuietly(cursor)
        }
        return appUsageInfoList
    }
}
