package com.vivo.childrenmode.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.BasePresenter
import com.vivo.childrenmode.contract.BaseView
import com.vivo.childrenmode.contract.KidsModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.ui.activity.UpgradeDialogActivity
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog.DialogState
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener
import com.vivo.upgrade.library.callback.OnDownloadListener
import com.vivo.upgrade.library.callback.OnInstallListener

/**
 * The app's own upgrade: the check, the offer, the download and the install, for the About screen
 * and for the forced-upgrade prompt (UpgradeDialogActivity). A version the server marks as forced
 * is not offered in the screen's dialog: the prompt is opened, which the app can't be used past.
 * Without a view (the app's own check, MainPresenter) nothing is shown but the prompt, which then
 * offers any newer version.
 */
class AboutPresenter(private val context: Context, private val model: KidsModel, private val view: BaseView<*>?) :
    BasePresenter {

    /** Set by cancelDownload: the failure the stopped download then reports is not shown. */
    private var downloadCancelled = false

    private var downloadListener: OnDownloadListener = object : OnDownloadListener {
        override fun onProgress(progress: Float) {
            view?.setUpgradeProgress(progress)
        }

        override fun onApkDownload(code: Int, filePath: String?) {
            val force = PreferenceModel.getInstance().getForceUpGrade()
            when (code) {
                OnDownloadListener.CODE_DOWNLOADING ->
                    view?.showUpgradeDialog(if (force) DialogState.FORCE_DOWNLOADING else DialogState.DOWNLOADING)
                OnDownloadListener.CODE_SUCCESS ->
                    view?.showUpgradeDialog(if (force) DialogState.FORCE_DOWNLOADED else DialogState.DOWNLOADED)
                OnDownloadListener.CODE_DISK_NOT_ENOUGH -> {
                    view?.showToast(context.getString(R.string.vivo_upgrade_download_file_error_disk_not_enough))
                    view?.dismissUpgradeDialog()
                }
                else -> if (!downloadCancelled) {
                    view?.showUpgradeDialog(if (force) DialogState.FORCE_FAILED else DialogState.FAILED)
                }
            }
        }
    }

    fun setDownloadListener(listener: OnDownloadListener) {
        downloadListener = listener
    }

    /** Whether the forced-upgrade prompt is already shown by another screen than this one. */
    fun isDialogShown(): Boolean {
        if (forcePrompt != null && forcePrompt !== this) {
            return true
        }
        forcePrompt = this
        return false
    }

    /**
     * No network: the view says where to turn it on. On mobile data the view asks first, unless
     * [useMobileData]. [isAuto] checks show no progress and no "newest" note.
     */
    override fun checkUpgrade(activity: Activity, useMobileData: Boolean, isAuto: Boolean) {
        val network = NetWorkUtils.getNetworkStatus(activity)
        if (network == NetWorkUtils.NetworkStatus.NETWORK_NONE) {
            view?.showNetworkSettingsDialog()
            return
        }
        if (network == NetWorkUtils.NetworkStatus.NETWORK_MOBILE && !useMobileData) {
            view?.showMobileDataDialog()
            return
        }
        if (!isAuto) {
            view?.showCheckUpgradeProgress()
        }
        model.checkUpgrade(OnCheckUpgradeListener { code, info ->
            view?.dismissCheckUpgradeProgress()
            if (info != null) {
                val preferences = PreferenceModel.getInstance()
                preferences.setUpdatedVersion(info.newVerCode)
                preferences.setUpgradeCode(info.newVerCode)
                preferences.setForceUpGrade(info.isForceUpgrade)
                if (info.isForceUpgrade || view == null) {
                    activity.startActivity(Intent(activity, UpgradeDialogActivity::class.java)
                        .putExtra("upgrade_code", code).putExtra("upgrade_info", Gson().toJson(info)))
                } else {
                    val downloaded = code == OnCheckUpgradeListener.CODE_NEW_VERSION_DOWNLOADED
                    view.showAutoUpgradeDialog(if (downloaded) DialogState.DOWNLOADED else DialogState.NORMAL, info, isAuto)
                }
            } else if (!isAuto) {
                view?.showToast(activity.getString(
                    if (code == OnCheckUpgradeListener.CODE_NO_NEW_VERSION) R.string.upgrade_newest else R.string.upgrade_check_failed))
            }
        })
    }

    override fun startDownload() {
        downloadCancelled = false
        model.download(downloadListener)
    }

    override fun cancelDownload() {
        downloadCancelled = true
        model.cancelDownload()
    }

    override fun installApk() {
        model.install(OnInstallListener { code ->
            if (code != OnInstallListener.CODE_STARTED) {
                view?.showToast(context.getString(R.string.upgrade_install_failed))
            }
        })
    }

    override fun onDestroy() {
        if (forcePrompt === this) {
            forcePrompt = null
        }
    }

    companion object {
        /** The presenter of the screen that shows the forced-upgrade prompt. */
        private var forcePrompt: AboutPresenter? = null
    }
}
