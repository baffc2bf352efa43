package com.vivo.childrenmode.contract

import android.app.Activity
import com.vivo.childrenmode.bean.SettingsBean

/**
 * The parent settings: the main screen (View/Presenter: its limit rows, switches and entries) and
 * the "other settings" screen (SettingsView/SettingsPresenter: its three switches).
 */
interface SettingsContract {

    interface View : BaseView<Presenter> {
        /** Shows the stored settings: the switches and the values of the limit rows. */
        fun updateSettings(settigs: SettingsBean)

        fun onPasswordChanged(password: String)

        fun findViewCached(id: Int): android.view.View
    }

    interface Presenter : BasePresenter {
        /** Reads the settings and hands them to the view. */
        fun refreshSettings()

        /** The parent left the screen by Home. */
        fun onUserLeave()

        fun setKeyguardDisabled(disabled: Boolean)

        fun setFaceUnlock(enable: Boolean)

        fun openUsageTime()

        fun openDataNetwork()

        fun openLowBatteryLimit()

        fun openUsageSettings()

        fun openAppManage()

        fun openEyeProtection()

        fun addKidFinger(activity: Activity)

        fun openWallpaper()

        fun openOtherSettings()

        fun openMore()

        fun openFeedback()
    }

    interface SettingsView

    interface SettingsPresenter {
        fun setNotificationEnabled(enabled: Boolean)

        fun setGamesEnabled(enabled: Boolean)

        fun setGrowthReportEnabled(enabled: Boolean)
    }
}
