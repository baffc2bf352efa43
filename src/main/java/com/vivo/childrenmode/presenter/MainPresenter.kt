package com.vivo.childrenmode.presenter

import android.app.Activity
import android.content.Intent
import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.contract.MainContract
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity
import com.vivo.childrenmode.ui.activity.VivoAccountActivity

/**
 * The host activity's entries that leave the child's own screens: each one that belongs to the
 * parent goes through the parent check first, whose request code names the screen it opens.
 */
class MainPresenter(private var activity: Activity?) : MainContract.Presenter {

    /** Leaves the desktop for the parent's app store, after the parent check. */
    override fun exitDesktop() {
        verify(REQUEST_APP_STORE)
    }

    override fun openAccount() {
        val a = activity ?: return
        a.startActivity(Intent(a, VivoAccountActivity::class.java))
    }

    /** The child's profile is edited by the parent, after the parent check. */
    override fun editRole() {
        verify(REQUEST_EDIT_ROLE)
    }

    /** The app's own check for a newer version: About's, offered in the upgrade prompt (UpgradeDialogActivity). */
    override fun checkUpgrade(activity: Activity, useMobileData: Boolean, isAuto: Boolean) {
        AboutPresenter(activity, MainModel.getInstance(), null).checkUpgrade(activity, useMobileData, isAuto)
    }

    /** A link asked for the parent's entry: the parent check, then the settings. */
    override fun openFromDeepLink() {
        verify(REQUEST_SETTINGS)
    }

    /** An entry is under way while its parent check is in front and not closing. */
    override fun isBusy(): Boolean =
            (ChildrenModeAppLication.getInstance().getActivityStackManager().topActivity as? VerifyLockScreenPwdActivity)?.isFinishing == false

    private fun verify(requestCode: Int) {
        val a = activity ?: return
        val intent = Intent(a, VerifyLockScreenPwdActivity::class.java)
        intent.putExtra("requestCode", requestCode)
        a.startActivity(intent)
    }

    override fun onDestroy() {
        activity = null
    }

    companion object {
        /** The request codes VerifyLockScreenPwdActivity opens the settings, the child's profile and the app store for. */
        const val REQUEST_SETTINGS = 0
        const val REQUEST_EDIT_ROLE = 4
        const val REQUEST_APP_STORE = 6
    }
}
