package com.vivo.childrenmode.manager

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.upgrade.library.UpgradeClient
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener
import com.vivo.upgrade.library.callback.OnDownloadListener
import com.vivo.upgrade.library.callback.OnInstallListener

/**
 * The app's one way to the upgrade SDK. The SDK is set up on each use with the upgrade server's
 * address, the setting upgrade_server_url: the preference of that name when set, else the string
 * resource. Download and install then work on the version the last check found.
 */
object UpgradeManager {
    private fun ensureInit() {
        val app = ChildrenModeAppLication.getInstance()
        UpgradeClient.init(app, PreferenceModel.getInstance().getStringValue("upgrade_server_url", null)
                ?: app.getString(R.string.upgrade_server_url))
    }

    @JvmStatic
    fun checkUpgrade(listener: OnCheckUpgradeListener) {
        ensureInit()
        UpgradeClient.checkUpgrade(listener)
    }

    @JvmStatic
    fun download(listener: OnDownloadListener) {
        ensureInit()
        UpgradeClient.download(listener)
    }

    @JvmStatic
    fun cancelDownload() {
        UpgradeClient.cancelDownload()
    }

    @JvmStatic
    fun install(listener: OnInstallListener) {
        ensureInit()
        UpgradeClient.install(listener)
    }
}
