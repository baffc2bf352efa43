package com.vivo.childrenmode.manager

import android.content.ContentValues
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.util.LogUtil2

/**
 * The parent's settings: read once from the provider's settings table into a SettingsBean, and
 * each change written back to its row.
 */
class SettingsManager private constructor() {
    private var settingsBean: SettingsBean? = null

    @Synchronized
    fun getSettings(): SettingsBean? {
        if (settingsBean == null) {
            val map = HashMap<String, String>()
            ChildrenModeAppLication.getInstance().contentResolver.query(ProviderContract.settings.contentUri(),
                arrayOf("set_name", "set_value"), null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    map[cursor.getString(0)] = cursor.getString(1) ?: ""
                }
            }
            val bean = SettingsBean()
            bean.setValues(map)
            settingsBean = bean
        }
        return settingsBean
    }

    /** The settings are read from the table again on their next use (the table was replaced). */
    @Synchronized
    fun reload() {
        settingsBean = null
    }

    /** Stores one setting: its row is updated, or added when the table has none yet. */
    fun setValue(key: String, value: String) {
        LogUtil2.d(TAG, "setValue $key = $value")
        val resolver = ChildrenModeAppLication.getInstance().contentResolver
        val values = ContentValues()
        values.put("set_name", key)
        values.put("set_value", value)
        if (resolver.update(ProviderContract.settings.contentUri(), values, "set_name=?", arrayOf(key)) == 0) {
            resolver.insert(ProviderContract.settings.contentUri(), values)
        }
        getSettings()?.setValue(key, value)
    }

    fun setKeyguardDisable(disable: Boolean) {
        setValue(SettingsBean.SET_NO_SCREEN_LOCKER_KEY,
            if (disable) SettingsBean.KEYGUARD_DISABLED else SettingsBean.KEYGUARD_ENABLED)
    }

    fun setStrangerCallVerifyEnable(enable: Boolean) {
        setValue(SettingsBean.SET_STRANGER_NUMBER_VERIFY_PWD, enable.toString())
    }

    fun setFaceUnlockEnable(enable: Boolean) {
        setValue(SettingsBean.FACE_UNLOCK,
            if (enable) SettingsBean.FACE_UNLOCK_ENABLED else SettingsBean.FACE_UNLOCK_DISABLED)
    }

    fun setGamesEnable(enable: Boolean) {
        setValue(SettingsBean.GAME_UNLOCK,
            if (enable) SettingsBean.GAME_UNLOCK_ENABLED else SettingsBean.GAME_UNLOCK_DISABLED)
    }

    fun setGrowthReportOpen(enable: Boolean) {
        setValue(SettingsBean.GROWTH_REPORT_UNLOCK,
            if (enable) SettingsBean.GROWTH_REPORT_ENABLED else SettingsBean.GROWTH_REPORT_DISABLED)
    }

    /** Mobile data is allowed again (the data allowance is watched from now on) or blocked. */
    fun setDataMonitorEnabled(enable: Boolean) {
        setValue(SettingsBean.SET_DATA_NETWORK_ENABLE,
            if (enable) SettingsBean.DATA_NETWORK_OPEN else SettingsBean.DATA_NETWORK_CLOSE)
    }

    companion object {
        private const val TAG = "SettingsManager"

        @JvmStatic
        val instance: SettingsManager by lazy { SettingsManager() }
    }
}
