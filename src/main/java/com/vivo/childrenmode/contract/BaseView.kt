package com.vivo.childrenmode.contract

import com.vivo.childrenmode.ui.view.VivoUpgradeDialog
import com.vivo.upgrade.library.data.AppUpgradeInfo

/**
 * What every screen offers its presenter: messages, the network prompts and the upgrade dialog.
 */
interface BaseView<T> {
    fun setPresenter(presenter: T)

    fun showToast(txt: String)

    fun showMessageDialog(msg: String)

    /** Tells that there is no network and where to turn it on. */
    fun showNetworkSettingsDialog()

    /** Asks whether to go on over mobile data. */
    fun showMobileDataDialog()

    /** Asks once whether the app may go online. */
    fun showConnectDialog(connectState: Boolean)

    fun onConnectionChanged(connected: Boolean)

    fun showCheckUpgradeProgress()

    fun dismissCheckUpgradeProgress()

    fun showUpgradeDialog(state: VivoUpgradeDialog.DialogState)

    /** [isAuto]: the app checked by itself, so the dialog offers "don't remind me". */
    fun showAutoUpgradeDialog(state: VivoUpgradeDialog.DialogState, info: AppUpgradeInfo, isAuto: Boolean)

    fun dismissUpgradeDialog()

    fun onUpgradeDismissed()

    /** [percent] runs from 0 to 1. */
    fun setUpgradeProgress(percent: Float)

    fun getUpgradeState(): VivoUpgradeDialog.DialogState
}
