/*
 * Listens for a fingerprint through FingerprintManager while active and reports each match or
 * non-match to the presenter as style 4. setActive is the single switch: building the view turns
 * it on, and release or usePassword turns it off. usePassword also asks the screen activity to
 * change style. Wrong attempts are counted here, and reaching MAX_ATTEMPTS hands over to the
 * password style.
 */
package com.vivo.childrenmode.common.verify

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.view.View
import com.vivo.childrenmode.R
import com.vivo.childrenmode.ui.activity.VerifyLockScreenPwdActivity

/**
 * The fingerprint check (style 4): the phone's sensor checks the parent's finger. After
 * [MAX_ATTEMPTS] wrong fingers, or on "use password", the phone's password style takes over.
 */
open class FaceStyle(style: Int) : AppConfig(style) {
    private var cancel: CancellationSignal? = null
    private var wrongFingerprintNum = 0

    override val layoutId: Int
        get() = R.layout.verify_biometric

    override fun onViewCreated(view: View) {
        view.findViewById<View>(R.id.verify_use_password).setOnClickListener { usePassword() }
        setActive(true)
    }

    protected fun usePassword() {
        setActive(false)
        (mContext as VerifyLockScreenPwdActivity).updatePwdStyle(mStyle)
    }

    open fun setActive(active: Boolean) {
        listenFingerprint(active)
    }

    /**
     * Any earlier listening is cancelled first, so only one authenticate call runs; false or a
     * missing FingerprintManager just cancels.
     */
    protected fun listenFingerprint(active: Boolean) {
        cancel?.cancel()
        cancel = null
        val fm = mContext.getSystemService(FingerprintManager::class.java)
        if (!active || fm == null) {
            return
        }
        cancel = CancellationSignal()
        // No crypto object and no handler are given, so the callbacks arrive on the main looper.
        fm.authenticate(null, cancel, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                presenter?.onBiometricResult(true, 4)
            }

            override fun onAuthenticationFailed() {
                presenter?.onBiometricResult(false, 4)
            }
        }, null)
    }

    /**
     * Counts its own misses rather than using failCount; the fifth miss makes the count 5, which
     * reaches MAX_ATTEMPTS and turns the sensor off.
     */
    override fun showWrongAttempt(failCount: Int) {
        wrongFingerprintNum++
        titleView?.setText(R.string.verify_wrong_biometric)
        if (wrongFingerprintNum >= MAX_ATTEMPTS) {
            usePassword()
        }
    }

    override fun getWrongFingerprintNum(): Int = wrongFingerprintNum

    override fun clearInput() {
    }

    override fun setInputEnabled(enabled: Boolean) {
    }

    override fun release() {
        super.release()
        setActive(false)
    }

    companion object {
        const val MAX_ATTEMPTS = 5
    }
}
