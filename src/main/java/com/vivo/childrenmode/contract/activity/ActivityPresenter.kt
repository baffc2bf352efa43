package com.vivo.childrenmode.contract.activity

import com.vivo.childrenmode.contract.VerifyLockScreenPwdContract

/**
 * The presenter of a screen that hosts the password confirmation (ConfirmPwdView): the style views
 * it shows hand it what the parent entered, as they hand the parent check's presenter.
 */
interface ActivityPresenter : VerifyLockScreenPwdContract.VerifyPresenter
