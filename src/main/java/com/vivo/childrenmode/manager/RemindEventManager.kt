package com.vivo.childrenmode.manager

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.common.util.DeviceUtils
import com.vivo.childrenmode.contract.RemindContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.model.RemindModel
import com.vivo.childrenmode.ui.activity.MainActivity
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.TimeUtils
import java.util.Calendar

/**
 * What happens when a limit the parent set is reached while child mode runs:
 * - the daily time: the parent check locks the phone (request code [REASON_TIME_UP]); the parent
 *   passing it lifts the limit for the rest of the day;
 * - an app's daily time: the child is taken back to the child's home and told;
 * - the low battery limit, not charging: the parent check locks the phone ([REASON_LOW_BATTERY])
 *   until the parent passes it or the phone charges.
 * A lock the child got away from (Home, screen off) comes back when the screen turns on.
 */
class RemindEventManager private constructor() {
    private val context: Context
        get() = ChildrenModeAppLication.getInstance()
    private val model: RemindContract.Model = RemindModel(context)

    /** The reason the lock is up for; 0 when none. */
    @Volatile
    var currentReason = 0
        private set

    /** The parent check is in front. */
    @Volatile
    var lockShown = false

    /** The secret-answer screen is open over the parent check. */
    @Volatile
    var secretShown = false
    private var lowBatteryLifted = false

    /** Checks the daily time and the time of the app in front against today's record. */
    fun checkLimits() {
        val dayStart = TimeUtils.getDayStartMillis(Calendar.getInstance())
        val daily = model.dailyLimit
        val record = RecordManager.instance
        if (daily != SettingsBean.NO_LIMIT && PreferenceModel.getInstance().getLongValue(KEY_LIFTED_DAY, 0L) != dayStart
                && record.getRecordedTime(dayStart, null) >= daily * MINUTE) {
            LogUtil2.i(TAG, "daily time of $daily min is up")
            PreferenceModel.getInstance().setTimeUp(true)
            showLock(REASON_TIME_UP)
            return
        }
        // A new day, or the parent gave more time.
        if (currentReason == REASON_TIME_UP) {
            currentReason = 0
        }
        PreferenceModel.getInstance().setTimeUp(false)
        val top = record.topPackage()
        val appLimit = model.getAppLimit(top)
        if (appLimit != Int.MAX_VALUE && record.getRecordedTime(dayStart, top) >= appLimit * MINUTE) {
            LogUtil2.i(TAG, "time of $top is up")
            val home = Intent(context, MainActivity::class.java)
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(home)
            val name = MainModel.getInstance().appList?.getAvailable(top)?.appName ?: top
            Toast.makeText(context, context.getString(R.string.app_time_up, name), Toast.LENGTH_LONG).show()
        }
    }

    /** The screen came on or the phone was unlocked: the limits are looked at and a lock still due shows again. */
    fun onScreenEvent() {
        if (ChildrenModeAppLication.getInstance().activityTracker?.isChildrenModeActive != true) {
            return
        }
        checkLimits()
        if (currentReason == REASON_LOW_BATTERY) {
            showLock(REASON_LOW_BATTERY)
        }
    }

    fun onBatteryChanged(level: Int, charging: Boolean) {
        val limit = model.lowBatteryLimit
        if (charging || limit == SettingsBean.NO_LIMIT || level !in 0..limit) {
            lowBatteryLifted = false
            if (currentReason == REASON_LOW_BATTERY) {
                currentReason = 0
            }
        } else if (!lowBatteryLifted && currentReason != REASON_TIME_UP) {
            LogUtil2.i(TAG, "battery $level% at or under $limit%")
            showLock(REASON_LOW_BATTERY)
        }
    }

    /** The parent passed the check over the lock: the limit that locked is lifted. */
    fun onLockDismissed() {
        LogUtil2.d(TAG, "onLockDismissed reason=$currentReason")
        if (currentReason == REASON_TIME_UP) {
            PreferenceModel.getInstance().setLongValue(KEY_LIFTED_DAY, TimeUtils.getDayStartMillis(Calendar.getInstance()))
            PreferenceModel.getInstance().setTimeUp(false)
        } else if (currentReason == REASON_LOW_BATTERY) {
            lowBatteryLifted = true
        }
        currentReason = 0
    }

    private fun showLock(reason: Int) {
        currentReason = reason
        if (lockShown || secretShown || !DeviceUtils.isScreenOn(context)) {
            return
        }
        val intent = Intent().setClassName(context, VERIFY_ACTIVITY)
        intent.putExtra("requestCode", reason)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        private const val TAG = "ChildrenMode.RemindEventManager"
        private const val MINUTE = 60_000L
        private const val KEY_LIFTED_DAY = "time_limit_lifted_day"
        private const val VERIFY_ACTIVITY = "com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity"

        /** The request codes of the parent check that locks; passing it calls ActivityTracker.dismissLock. */
        const val REASON_TIME_UP = 1
        const val REASON_LOW_BATTERY = 20

        @JvmStatic
        val instance: RemindEventManager by lazy { RemindEventManager() }
    }
}
