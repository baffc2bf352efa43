package com.vivo.childrenmode.common.verify

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.FaceUnlockManager
import com.vivo.childrenmode.model.PreferenceModel

/**
 * The face check (style 5): the phone's face unlock looks for the parent's face, and the
 * fingerprint too where the parent enrolled one. The wrong faces are counted across screens
 * (the screen stores them); after [FaceStyle.MAX_ATTEMPTS] the face check stays off until a
 * right password, and the password style takes over.
 */
class FingerUnlockStyle(style: Int) : FaceStyle(style) {
    var animator: ValueAnimator? = null
        private set
    var animatorSet: AnimatorSet? = null
        private set
    private var mAttempts = PreferenceModel.getInstance().getFaceUnlockAttempts()
    private var hasAdultFinger = false
    private var icon: View? = null

    val attempts: Int
        get() = mAttempts

    fun setAttempts(attempts: Int) {
        mAttempts = attempts
    }

    fun setHasAdultFinger(has: Boolean) {
        hasAdultFinger = has
    }

    override fun onViewCreated(view: View) {
        icon = view.findViewById(R.id.verify_icon)
        animator = ObjectAnimator.ofFloat(icon, View.ALPHA, 1f, 0.3f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
        super.onViewCreated(view)
    }

    override fun setActive(active: Boolean) {
        if (active && mAttempts < MAX_ATTEMPTS) {
            FaceUnlockManager.getInstance().startAuth(mContext) { presenter?.onBiometricResult(it, mStyle) }
        } else {
            FaceUnlockManager.getInstance().stopAuth()
        }
        listenFingerprint(active && hasAdultFinger)
    }

    fun stop() {
        animator?.cancel()
        FaceUnlockManager.getInstance().stopAuth()
    }

    override fun showWrongAttempt(failCount: Int) {
        mAttempts++
        animatorSet = AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(icon, View.TRANSLATION_X, 0f, 24f, -24f, 0f))
            start()
        }
        titleView?.setText(R.string.verify_wrong_biometric)
        if (mAttempts >= MAX_ATTEMPTS) {
            usePassword()
        }
    }
}
