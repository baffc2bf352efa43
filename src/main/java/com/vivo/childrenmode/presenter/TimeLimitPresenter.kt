/*
 * Gives the shared SettingOptionPresenter the time-limit setting key, the preset choices and the
 * way a value becomes an option bean; the base class does the rest.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.bean.TimeSettingBean
import com.vivo.childrenmode.contract.SettingContract

/**
 * The child's daily screen time in minutes (availabe_time_limit).
 */
class TimeLimitPresenter(context: Context, view: SettingContract.View2) :
        SettingOptionPresenter(context, view, SettingsBean.SET_AVAILABE_TIME_LIMIT) {

    /**
     * Three fixed minute choices (30, 60, 120) and the no-limit choice, in the order offered.
     */
    override val presets = intArrayOf(30, 60, 120, SettingsBean.NO_LIMIT)

    /**
     * Presets and custom values alike become a TimeSettingBean; isCustom tells them apart.
     */
    override fun createOption(value: Int, isCustom: Boolean): SettingOptionBean = TimeSettingBean(value, isCustom)
}
