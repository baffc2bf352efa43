package com.vivo.childrenmode.contract

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener
import com.vivo.upgrade.library.callback.OnDownloadListener
import com.vivo.upgrade.library.callback.OnInstallListener

/**
 * What every model offers its presenter: the keyguard state and the app's upgrade.
 */
interface KidsModel {
    val keyguardPwdDisabled: Boolean

    fun checkUpgrade(mCheckUpgradeListener: OnCheckUpgradeListener)

    fun download(mDownloadListener: OnDownloadListener)

    fun cancelDownload()

    fun install(mOnInstallListener: OnInstallListener)
}
