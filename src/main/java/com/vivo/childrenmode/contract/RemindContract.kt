package com.vivo.childrenmode.contract

import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.MainModel

/**
 * The reminds child mode gives when a limit the parent set is reached (manager.RemindEventManager).
 */
interface RemindContract {

    /** The limits the reminds read: minutes a day, and the battery percentage. */
    interface Model : KidsModel {
        /** The child's time a day in minutes; SettingsBean.NO_LIMIT for none. */
        val dailyLimit: Int
            get() = SettingsManager.instance.getSettings()!!.mAvailableTimeLimit

        /** The battery level at or under which the phone is locked; SettingsBean.NO_LIMIT for none. */
        val lowBatteryLimit: Int
            get() = SettingsManager.instance.getSettings()!!.lowBatteryLimitNum

        /** The app's time a day in minutes; Int.MAX_VALUE when it has none or is not an allowed app. */
        fun getAppLimit(pkg: String): Int =
            MainModel.getInstance().appList?.getAvailable(pkg)?.getDailyLimitTime() ?: Int.MAX_VALUE
    }
}
