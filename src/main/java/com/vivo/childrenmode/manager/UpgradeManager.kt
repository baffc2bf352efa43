package com.vivo.childrenmode.manager

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.upgrade.library.UpgradeClient
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener
import com.vivo.upgrade.library.callback.OnDownloadListener
import com.vivo.upgrade.library.callback.OnInstallListener

/**
 * The app's one way to the upgrade SDK. The SDK is set up on first use with the upgrade server's
 * address (the upgrade_server_url setting); download and install then work on the version the
 * last check found.
 */
object UpgradeManager {
    private var initialized = false

    private fun ensureInit() {
        if (!initialized) {
            val app = ChildrenModeAppLication.getInstance()
            UpgradeClient.init(app, app.getString(R.string.upgrade_server_url))
            initialized = true
        }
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
