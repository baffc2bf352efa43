/*
 * A thin model over the SettingsManager singleton that serves two settings contracts. Each getter
 * reads fresh settings from the manager, and each setter passes straight through. This model keeps
 * no state of its own, so values read here reflect whatever the manager holds at call time.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.contract.SettingContract
import com.vivo.childrenmode.contract.SettingsExtraContract
import com.vivo.childrenmode.manager.SettingsManager

class SettingsModel(context: Context?) : BaseModel(context!!), SettingContract.Model, SettingsExtraContract.Model {

    override fun getSettings(): SettingsBean{
        // This throws NullPointerException if the manager returns no settings.
        return SettingsManager.instance.getSettings()!!
    }

    override fun setKeyguardDisable(disable: Boolean) {
        SettingsManager.instance.setKeyguardDisable(disable)
    }

    /**
     * Each call goes through getSettings, so it reads current values rather than a cached bean.
     */
    override fun getSettingsValue(key: String): Int {
        return getSettings().getIntValue(key)
    }

    override fun setSettingsValue(key: String, value: Int) {
        // Integers are stored as their string form, for example 3 becomes "3", so both overloads
        // write strings.
        SettingsManager.instance.setValue(key, value.toString())
    }

    override fun setSettingsValue(key: String, value: String) {
        SettingsManager.instance.setValue(key, value)
    }

    fun setStrangerCallVerifyEnable(enable: Boolean) {
        SettingsManager.instance.setStrangerCallVerifyEnable(enable)
    }

    override fun setFaceUnlockEnable(enable: Boolean) {
        SettingsManager.instance.setFaceUnlockEnable(enable)
    }

    fun setGamesEnable(enable: Boolean) {
        SettingsManager.instance.setGamesEnable(enable)
    }

    fun setGrowthReportOpen(enable: Boolean) {
        SettingsManager.instance.setGrowthReportOpen(enable)
    }
}
