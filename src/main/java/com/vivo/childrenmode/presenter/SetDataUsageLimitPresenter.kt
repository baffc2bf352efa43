package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.bean.DataFlowSettingBean
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.common.report.tracker.ExposureTracker
import com.vivo.childrenmode.contract.SettingContract
import com.vivo.childrenmode.manager.ConnectionManager
import com.vivo.childrenmode.manager.SettingsManager
import com.vivo.childrenmode.model.PreferenceModel

/**
 * The child's monthly mobile data in MB (data_usage_limit); 0 is no mobile data. The allowance is
 * also kept in the preferences, where the data monitor reads it.
 */
class SetDataUsageLimitPresenter(context: Context, view: SettingContract.View2) :
        SettingOptionPresenter(context, view, SettingsBean.SET_DATA_USAGE_LIMIT) {
    private var startFromShortcut = false

    override val presets = intArrayOf(0, 100, 500, 1024, SettingsBean.NO_LIMIT)

    override fun createOption(value: Int, isCustom: Boolean): SettingOptionBean = DataFlowSettingBean(value, isCustom)

    /** The screen was opened from the shortcut the data notice offers, not from the settings. */
    fun setStartFromShortcut(fromShortcut: Boolean) {
        startFromShortcut = fromShortcut
    }

    override fun save(option: SettingOptionBean) {
        super.save(option)
        PreferenceModel.getInstance().setUsableDataFlow(option.value)
        // A new allowance: mobile data is on and counted from now, as the used-up dialog's Recover does.
        SettingsManager.instance.setDataMonitorEnabled(true)
        PreferenceModel.getInstance().setDataNetWorkEnable(true)
        ConnectionManager.instance.startMonitor()
        ConnectionManager.instance.setMonitorEnabled(true)
        ExposureTracker.getInstance().reportDataFlowSet(if (startFromShortcut) "2" else "0", option.value.toString())
    }

    /** The parent turned mobile data on again: the options show the stored limit. */
    fun onDataNetworkRecovered() {
        loadOptions()
    }
}
