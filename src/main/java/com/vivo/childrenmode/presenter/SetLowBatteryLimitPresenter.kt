/*
 * Supplies the battery presets and BatterySettingBean options. SettingOptionPresenter does the
 * loading, checking and storing under SET_LOW_BATTERY_LIMIT.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.BatterySettingBean
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.contract.SettingContract

/**
 * The battery level in percent below which child mode ends (low_battery_limit).
 */
class SetLowBatteryLimitPresenter(context: Context, view: SettingContract.View2) :
        SettingOptionPresenter(context, view, SettingsBean.SET_LOW_BATTERY_LIMIT) {

    /**
     * The values are shown in this order; the custom option follows them.
     */
    override val presets = intArrayOf(10, 20, 30, SettingsBean.NO_LIMIT)

    override fun createOption(value: Int, isCustom: Boolean): SettingOptionBean = BatterySettingBean(value, isCustom)
}
