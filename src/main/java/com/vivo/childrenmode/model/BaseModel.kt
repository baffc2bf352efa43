/*
 * Gives the app's models one shared base. It keeps the application context and meets KidsModel by
 * handing keyguard-password checks to KeyguardPwdUtil. Upgrade check, download, cancel and install
 * go to UpgradeManager.
 */
package com.vivo.childrenmode.model

import android.content.Context
import com.vivo.childrenmode.contract.KidsModel
import com.vivo.childrenmode.manager.UpgradeManager
import com.vivo.childrenmode.util.KeyguardPwdUtil
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener
import com.vivo.upgrade.library.callback.OnDownloadListener
import com.vivo.upgrade.library.callback.OnInstallListener

open class BaseModel(context: Context) : KidsModel {
    protected val mContext: Context

    /**
     * This is worked out again on each read, not cached.
     */
    override val keyguardPwdDisabled: Boolean
        get() = KeyguardPwdUtil.isKeyguardPwdDisabled(mContext)

    override fun checkUpgrade(mCheckUpgradeListener: OnCheckUpgradeListener) {
        UpgradeManager.checkUpgrade(mCheckUpgradeListener)
    }

    override fun download(mDownloadListener: OnDownloadListener) {
        UpgradeManager.download(mDownloadListener)
    }

    override fun cancelDownload() {
        UpgradeManager.cancelDownload()
    }

    override fun install(mOnInstallListener: OnInstallListener) {
        UpgradeManager.install(mOnInstallListener)
    }

    init {
        // Keeping the application context, not the one passed in, stops the model from holding the
        // caller's Activity.
        mContext = context.applicationContext
    }
}
