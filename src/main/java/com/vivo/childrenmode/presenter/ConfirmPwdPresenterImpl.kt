package com.vivo.childrenmode.presenter

import android.app.admin.DevicePolicyManager
import android.content.Intent
import com.vivo.childrenmode.contract.activity.ActivityPresenter
import com.vivo.childrenmode.contract.confirmpwd.ConfirmPwdContractView
import com.vivo.childrenmode.contract.confirmpwd.ConfirmPwdPresenter
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy

/**
 * Shows the entry in the style of the phone's lock-screen credential, or, when the phone has none,
 * the warning with the way to the phone's settings to set one. What is entered goes to the host
 * screen's presenter.
 */
class ConfirmPwdPresenterImpl(private val view: ConfirmPwdContractView, private val activityPresenter: ActivityPresenter) :
    ConfirmPwdPresenter {

    init {
        val style = LockPatternUtilsProxy(view.getContext()).keyguardStyle
        if (style == LockPatternUtilsProxy.STYLE_NONE) {
            view.showPwdViews()
        } else {
            view.switchPwdStyle(style)
        }
    }

    override fun onPasswordPrefClick() {
        view.getContext().startActivity(Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD))
    }
}
