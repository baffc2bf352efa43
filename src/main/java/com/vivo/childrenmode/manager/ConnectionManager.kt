package com.vivo.childrenmode.manager

import android.net.TrafficStats
import com.vivo.childrenmode.bean.SettingsBean
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.NetWorkUtils

/**
 * Keeps the child's mobile data within the parent's limit (data_usage_limit, MB). While the
 * monitor is on, each check on mobile data adds the bytes the device counted since the last check
 * to the used amount; past the limit mobile data is cut off (data_network_enable 0) and the monitor
 * stops, until the parent saves a new limit or recovers it in SetDataUsageLimitActivity.
 */
class ConnectionManager private constructor() {
    /** On while the stored setting allows mobile data, so the count goes on after a restart. */
    @Volatile
    private var monitorEnabled = SettingsManager.instance.getSettings()?.dataNetworkEnable == true

    /** Counts from now: nothing used yet, the device's mobile byte count is the baseline. */
    fun startMonitor() {
        PreferenceModel.getInstance().setUsedDataFlow(0)
        PreferenceModel.getInstance().setDataUsageBeforeCM(mobileBytes())
    }

    fun setMonitorEnabled(enabled: Boolean) {
        monitorEnabled = enabled
    }

    /** Called when the connection changes. */
    fun checkConnection() {
        if (!monitorEnabled || NetWorkUtils.getNetworkStatus(null) != NetWorkUtils.NetworkStatus.NETWORK_MOBILE) {
            return
        }
        val prefs = PreferenceModel.getInstance()
        val now = mobileBytes()
        val before = prefs.getDataUsageBeforeCM()
        // -1: no baseline yet (or the device restarted and its count began again).
        if (before in 0..now) {
            prefs.setUsedDataFlow(prefs.getUsedDataFlow() + now - before)
        }
        prefs.setDataUsageBeforeCM(now)
        val limit = SettingsManager.instance.getSettings()!!.mDataUsageLimit
        if (limit != SettingsBean.NO_LIMIT && prefs.getUsedDataFlow() >= limit * 1024L * 1024L) {
            LogUtil2.d(TAG, "data limit $limit MB reached")
            prefs.setDataNetWorkEnable(false)
            SettingsManager.instance.setDataMonitorEnabled(false)
            monitorEnabled = false
        }
    }

    private fun mobileBytes(): Long = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes()

    companion object {
        private const val TAG = "ChildrenMode.ConnectionManager"

        @get:JvmName("instance")
        val instance: ConnectionManager by lazy { ConnectionManager() }

        @JvmStatic
        fun getInstance(): ConnectionManager = instance
    }
}
