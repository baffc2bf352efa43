package com.vivo.childrenmode.contract.confirmpwd

import android.content.Context

/** The password confirmation inside another screen (ConfirmPwdView). */
interface ConfirmPwdContractView {
    fun getContext(): Context

    /** Shows the entry in the phone's credential style (1 pattern, 2 mixed, 3 PIN, 6 text). */
    fun switchPwdStyle(pwdStyle: Int)

    /** The phone has no lock-screen password: shows the warning and the way to set one. */
    fun showPwdViews()

    fun setPresenter(presenter: ConfirmPwdPresenter)
}
