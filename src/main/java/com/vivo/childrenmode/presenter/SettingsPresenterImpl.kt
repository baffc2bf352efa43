/*
 * Turns each switch the view flips into a write through a SettingsModel built on the application
 * context. The notification switch maps the boolean to NOTIFICATION_OPEN or NOTIFICATION_CLOSE
 * under NOTIFICATION_SWITCH. The games and growth-report switches pass the boolean straight to the
 * model's own setters. The presenter keeps no state of its own and never calls the view back.
 */
package com.vivo.childrenmode.presenter

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.contract.SettingsContract
import com.vivo.childrenmode.model.SettingsModel

/**
 * The "other settings" switches, stored through SettingsModel.
 */
class SettingsPresenterImpl(private val view: SettingsContract.SettingsView) : SettingsContract.SettingsPresenter {
    private val model = SettingsModel(ChildrenModeAppLication.getInstance())

    override fun setNotificationEnabled(enabled: Boolean) {
        model.setSettingsValue(SettingsBean.NOTIFICATION_SWITCH,
            if (enabled) SettingsBean.NOTIFICATION_OPEN else SettingsBean.NOTIFICATION_CLOSE)
    }

    override fun setGamesEnabled(enabled: Boolean) {
        model.setGamesEnable(enabled)
    }

    override fun setGrowthReportEnabled(enabled: Boolean) {
        model.setGrowthReportOpen(enabled)
    }
}
