package com.vivo.childrenmode.contract.confirmpwd

interface ConfirmPwdPresenter {
    /** The parent asked to set a lock-screen password. */
    fun onPasswordPrefClick()
}
