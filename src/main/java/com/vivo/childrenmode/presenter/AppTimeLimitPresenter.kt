/*
 * Lets a parent pick one app's daily limit. loadAppTimeLimit must run first, because it loads the
 * app and builds the options that the other methods use. A preset is stored as soon as it is
 * picked. The custom option goes through the view's dialog and commitOption before it is stored.
 */
package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.AppInfoBean
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.bean.TimeSettingBean
import com.vivo.childrenmode.contract.AppTimeLimitContract
import com.vivo.childrenmode.model.SetAppTimeLimitModel

/**
 * One app's daily time in minutes: preset values and a custom one, the app's time checked. A
 * choice is stored in the app's row at once.
 */
class AppTimeLimitPresenter(context: Context, private val view: AppTimeLimitContract.View2) :
        AppTimeLimitContract.Presenter {
    private val model = SetAppTimeLimitModel(context)
    private val options = ArrayList<SettingOptionBean>()
    private lateinit var customOption: SettingOptionBean
    private lateinit var appInfo: AppInfoBean

    override fun loadAppTimeLimit(pkgName: String) {
        appInfo = model.getAppInfo(pkgName)
        val current = appInfo.getDailyLimitTime()
        options.clear()
        for (value in PRESETS) {
            options.add(TimeSettingBean(value, false))
        }
        // The custom entry carries the current limit only when that limit is not a preset. For
        // example, a current 45 gives presets 30, 60, 120 and NO_LIMIT plus a custom 45, while a
        // current 60 leaves the custom entry at Int.MAX_VALUE.
        customOption = TimeSettingBean(if (current in PRESETS) Int.MAX_VALUE else current, true)
        options.add(customOption)
        // Presets come before the custom entry, so a current value that is a preset checks that
        // preset.
        options.first { it.value == current }.isChecked = true
        view.showOptions(options, appInfo)
    }

    override fun onOptionSelected(option: SettingOptionBean) {
        if (option.isCustom) {
            view.showCustomDialog(option)
        } else {
            save(option)
        }
    }

    override fun getCustomOption(): SettingOptionBean = customOption

    override fun commitOption(option: SettingOptionBean) {
        option.commitCustomValue()
        save(option)
    }

    private fun save(option: SettingOptionBean) {
        appInfo.setDailyLimitTime(option.value)
        model.setAppTimeLimit(appInfo)
        for (item in options) {
            // The check follows identity, not value, so only the chosen entry ends up checked.
            item.isChecked = item === option
        }
        view.notifyOptionsChanged()
    }

    companion object {
        private val PRESETS = intArrayOf(30, 60, 120, SettingsBean.NO_LIMIT)
    }
}
