package com.vivo.childrenmode.contract

import android.content.Context

/**
 * The parent check: the parent enters the phone's lock-screen credential in the style the phone
 * uses; the presenter checks it against the phone's lock settings and tells the screen the result.
 */
interface VerifyLockScreenPwdContract {
    interface Model

    interface VerifyView : BaseView<VerifyPresenter?> {
        /** [from] names the way the parent was checked (the style number), for the screen opened next. */
        fun onVerifyPwdResult(pass: Boolean, failCount: Int, from: String)
    }

    interface VerifyPresenter : BasePresenter {
        /** True while a credential is being checked: back does not leave then. */
        val isBackBlocked: Boolean

        fun initView()

        /** Checks what the parent entered in the style [style]. */
        fun verify(credential: String, style: Int)

        /** The phone checked the parent's fingerprint or face ([style] 4 or 5) itself. */
        fun onBiometricResult(pass: Boolean, style: Int)

        /** The end of the lock-out after too many wrong attempts (elapsed-realtime ms), or 0 when none holds. */
        fun getLockoutDeadline(): Long

        fun release(context: Context)
    }
}
