package com.vivo.childrenmode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.vivo.childrenmode.manager.AppInfoManager
import com.vivo.childrenmode.manager.AppInstallManager
import com.vivo.childrenmode.util.LogUtil2
import com.vivo.childrenmode.util.ThreadUtils

class PackageChangeReceiver(private val mContext: Context) : BroadcastReceiver() {
    private var registered = false
    override fun onReceive(context: Context, intent: Intent) {
        LogUtil2.d(TAG, " onReceive intent is " + intent)
        val action = intent.action
        val data = intent.data
        val packageName = data!!.schemeSpecificPart
        val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        val task = PackageChangeTask(action, replacing, packageName)
        ThreadUtils.runOnBackgroundSerial(task)
    }

    fun register() {
        if (!registered) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            filter.addDataScheme("package")
            mContext.registerReceiver(this, filter)
            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            mContext.unregisterReceiver(this)
            registered = false
        }
    }

    internal class PackageChangeTask(private val action: String?, private val replacing: Boolean, private val packageName: String?) : Runnable {
        override fun run() {
            if (action != null) {
                when (action) {
                    Intent.ACTION_PACKAGE_ADDED -> if (!replacing) {
                        AppInstallManager.getInstance().onPackageAdded(packageName!!)
                        AppInfoManager.Companion.getInstance().addApp(packageName!!)
                    }
                    Intent.ACTION_PACKAGE_REMOVED -> if (!replacing) {
                        AppInstallManager.getInstance().onPackageRemoved(packageName!!)
                        AppInfoManager.Companion.getInstance().removeApp(packageName)
                    }
                    Intent.ACTION_PACKAGE_CHANGED -> {
                        AppInstallManager.getInstance().onPackageChanged(packageName)
                        val app = AppInfoManager.Companion.getInstance().getAppInfo(packageName)
                        app?.updateAppIcon()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "ChildrenMode.PackageChangeReceiver"
    }
}
