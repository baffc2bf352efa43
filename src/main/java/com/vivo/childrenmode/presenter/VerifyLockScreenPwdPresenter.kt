package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.contract.VerifyLockScreenPwdContract
import com.vivo.childrenmode.plugin.lockpattern.LockPatternCheckerCm
import com.vivo.childrenmode.plugin.lockpattern.LockPatternUtilsProxy
import com.vivo.childrenmode.util.LogUtil2

/**
 * Checks the parent's entry against the phone's lock-screen credential. The phone's lock settings
 * count the wrong attempts and hold the lock-out; a check during the lock-out fails unseen.
 */
class VerifyLockScreenPwdPresenter(context: Context, view: VerifyLockScreenPwdContract.VerifyView) :
    VerifyLockScreenPwdContract.VerifyPresenter {
    private val mContext: Context = context
    private var mView: VerifyLockScreenPwdContract.VerifyView? = view
    private val lockUtils = LockPatternUtilsProxy(context)
    private var checking = false

    override val isBackBlocked: Boolean
        get() = checking

    /** The style of the phone's credential; PIN when the phone has none (then nothing passes). */
    fun getPwdStyle(context: Context): Int {
        val style = LockPatternUtilsProxy(context).keyguardStyle
        return if (style == LockPatternUtilsProxy.STYLE_NONE) STYLE_PIN else style
    }

    override fun initView() {
        mView?.setPresenter(this)
    }

    override fun verify(credential: String, style: Int) {
        checking = true
        LockPatternCheckerCm.checkCredential(lockUtils, credential, mContext) { matched, timeoutMs ->
            checking = false
            LogUtil2.d(TAG, "verify style=$style matched=$matched timeout=$timeoutMs")
            val failCount = LockPatternCheckerCm.getFailedAttempts(mContext)
            mView?.onVerifyPwdResult(matched, failCount, style.toString())
        }
    }

    override fun onBiometricResult(pass: Boolean, style: Int) {
        mView?.onVerifyPwdResult(pass, LockPatternCheckerCm.getFailedAttempts(mContext), style.toString())
    }

    override fun getLockoutDeadline(): Long =
        LockPatternCheckerCm.getLockoutAttemptDeadline(lockUtils, mContext)

    override fun release(context: Context) {
        mView = null
    }

    companion object {
        private const val TAG = "ChildrenMode.VerifyLockScreenPwdPresenter"
        const val STYLE_PIN = 3
    }
}
