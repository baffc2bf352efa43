/*
 * Backs the parent settings screen. Switches and values go through SettingsModel. Each entry
 * starts its activity from the stored context. The upgrade row follows a fixed order: checkUpgrade
 * checks the network, then asks the model and offers the result; startDownload switches the dialog
 * to downloading and follows progress; installApk reports only a failed start. onUserLeave cancels
 * a running download by reading the dialog's state.
 */
package com.vivo.childrenmode.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.SettingsContract
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.model.SettingsModel
import com.vivo.childrenmode.ui.activity.AvailableAppListActivity
import com.vivo.childrenmode.ui.activity.FeedbackActivity
import com.vivo.childrenmode.ui.activity.OtherSettingsActivity
import com.vivo.childrenmode.ui.activity.RecAppStoreActivity
import com.vivo.childrenmode.ui.activity.SetDataUsageLimitActivity
import com.vivo.childrenmode.ui.activity.SetLowBatteryLimitActivity
import com.vivo.childrenmode.ui.activity.SetTimeLimitActvity
import com.vivo.childrenmode.ui.activity.SetWallpaperActivity
import com.vivo.childrenmode.ui.activity.UsageStatsActivity
import com.vivo.childrenmode.ui.activity.VisionProtectionActivity
import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import com.vivo.childrenmode.util.NetWorkUtils
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener
import com.vivo.upgrade.library.callback.OnDownloadListener
import com.vivo.upgrade.library.callback.OnInstallListener

/**
 * The parent settings screen: its switches are stored through SettingsModel, each entry opens its
 * screen, and the upgrade row checks for a newer version and runs its download and install.
 */
class SettingsPresenter(private val context: Context, private val view: SettingsContract.View) :
        SettingsContract.Presenter {
    /**
     * It stores the settings and also carries out the upgrade check, download and install.
     */
    private val model = SettingsModel(context)

    override fun refreshSettings() {
        // The view is given the model's current settings.
        view.updateSettings(model.getSettings())
    }

    override fun onUserLeave() {
        // The dialog closes with the screen, so a download it shows stops too.
        if (view.getUpgradeState() == VivoUpgradeDialog.DialogState.DOWNLOADING) {
            // The view's dialog state is the only record of a running download.
            model.cancelDownload()
        }
    }

    override fun setKeyguardDisabled(disabled: Boolean) {
        // Passed to the model unchanged.
        model.setKeyguardDisable(disabled)
    }

    override fun setFaceUnlock(enable: Boolean) {
        // Passed to the model unchanged.
        model.setFaceUnlockEnable(enable)
    }

    /**
     * Every open… entry except openMore goes through open, with no extras.
     */
    override fun openUsageTime() = open(SetTimeLimitActvity::class.java)

    override fun openDataNetwork() = open(SetDataUsageLimitActivity::class.java)

    override fun openLowBatteryLimit() = open(SetLowBatteryLimitActivity::class.java)

    override fun openUsageSettings() = open(UsageStatsActivity::class.java)

    override fun openAppManage() = open(AvailableAppListActivity::class.java)

    override fun openEyeProtection() = open(VisionProtectionActivity::class.java)

    override fun openOtherSettings() = open(OtherSettingsActivity::class.java)

    override fun openWallpaper() = open(SetWallpaperActivity::class.java)

    // The app store needs to know where it was opened from ("0" is the desktop's entry through the parent check).
    override fun openMore() = context.startActivity(Intent(context, RecAppStoreActivity::class.java).putExtra("e_from", "1"))

    override fun openFeedback() = open(FeedbackActivity::class.java)

    /** The system's fingerprint enrolment, where the child's fingerprint is added. */
    override fun addKidFinger(activity: Activity) {
        // Started from the given activity rather than the stored context.
        activity.startActivity(Intent(Settings.ACTION_FINGERPRINT_ENROLL))
    }

    private fun open(cls: Class<*>) {
        // Starts the class with the stored context and no extras.
        context.startActivity(Intent(context, cls))
    }


    /**
     * Asks the upgrade server for a newer version. Over mobile data the view asks first, unless
     * [useMobileData]; a newer version is remembered (the settings' upgrade dot) and offered.
     */
    override fun checkUpgrade(activity: Activity, useMobileData: Boolean, isAuto: Boolean) {
        // No network shows the network settings dialog and stops. Mobile data without
        // useMobileData shows the mobile data dialog and stops. Any other status goes on; for
        // example, mobile data with useMobileData true goes on to the check.
        when (NetWorkUtils.getNetworkStatus(context)) {
            NetWorkUtils.NetworkStatus.NETWORK_NONE -> {
                view.showNetworkSettingsDialog()
                return
            }
            NetWorkUtils.NetworkStatus.NETWORK_MOBILE -> if (!useMobileData) {
                view.showMobileDataDialog()
                return
            }
            else -> {
            }
        }
        view.showCheckUpgradeProgress()
        // The progress is dismissed first, whatever the outcome.
        model.checkUpgrade(OnCheckUpgradeListener { code, info ->
            view.dismissCheckUpgradeProgress()
            when (code) {
                OnCheckUpgradeListener.CODE_NEW_VERSION, OnCheckUpgradeListener.CODE_NEW_VERSION_DOWNLOADED -> {
                    // Both new-version codes store the new version code before the dialog is
                    // shown.
                    PreferenceModel.getInstance().setUpdatedVersion(info.newVerCode)
                    // An update already downloaded opens the dialog in DOWNLOADED, ready to
                    // install; otherwise it opens in NORMAL. isAuto is passed on to the view.
                    view.showAutoUpgradeDialog(if (code == OnCheckUpgradeListener.CODE_NEW_VERSION)
                        VivoUpgradeDialog.DialogState.NORMAL else VivoUpgradeDialog.DialogState.DOWNLOADED, info, isAuto)
                }
                // Any code other than the three named ones shows the check-failed toast.
                OnCheckUpgradeListener.CODE_NO_NEW_VERSION -> view.showToast(context.getString(R.string.upgrade_newest_version))
                else -> view.showToast(context.getString(R.string.upgrade_check_failed))
            }
        })
    }

    override fun startDownload() {
        // The dialog shows DOWNLOADING before the download starts, which is the state onUserLeave
        // checks.
        view.showUpgradeDialog(VivoUpgradeDialog.DialogState.DOWNLOADING)
        model.download(object : OnDownloadListener {
            override fun onProgress(progress: Float) {
                // Each progress value is passed to the dialog as it comes.
                view.setUpgradeProgress(progress)
            }

            override fun onApkDownload(code: Int, filePath: String?) {
                // CODE_SUCCESS moves the dialog to DOWNLOADED; any other code moves it to FAILED.
                view.showUpgradeDialog(if (code == OnDownloadListener.CODE_SUCCESS)
                    VivoUpgradeDialog.DialogState.DOWNLOADED else VivoUpgradeDialog.DialogState.FAILED)
            }
        })
    }

    override fun cancelDownload() {
        // Called from the dialog; onUserLeave calls the model's cancel directly.
        model.cancelDownload()
    }

    override fun installApk() {
        // Only a code other than CODE_STARTED changes the dialog, to FAILED; a started install
        // leaves it as it is.
        model.install(OnInstallListener { code ->
            if (code != OnInstallListener.CODE_STARTED) {
                view.showUpgradeDialog(VivoUpgradeDialog.DialogState.FAILED)
            }
        })
    }
}
